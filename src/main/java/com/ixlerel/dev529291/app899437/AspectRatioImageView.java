/*
 * Provides an ImageView that sizes itself to keep its drawable's proportions. The constructor
 * reads the match flags, an optional anchor id and two ratios from XML attributes once. onMeasure
 * first works out the content width and height it may use, optionally capped by an ancestor anchor
 * view scaled by the ratios. It then fixes one or both dimensions from the drawable's intrinsic
 * size, and falls back to plain ImageView measuring when it cannot.
 */
package com.ixlerel.dev529291.app899437;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {

    private final boolean matchWidth;
    private final boolean matchHeight;
    private final double heightRatio;
    private final double widthRatio;
    private final int ratioAnchorId;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
        // adjust is a bit set: 1 matches width, 2 matches height, 3 matches both.
        matchWidth = (typedArray.getInt(R.styleable.AspectRatioImageView_adjust, 0) & 1) == 1;
        matchHeight = (typedArray.getInt(R.styleable.AspectRatioImageView_adjust, 0) & 2) == 2;
        // -1 means no anchor; both ratios default to 1.0.
        ratioAnchorId = typedArray.getResourceId(R.styleable.AspectRatioImageView_ratioAnchor, -1);
        widthRatio = typedArray.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1.0f);
        heightRatio = typedArray.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1.0f);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        MeasureSpec.getMode(widthMeasureSpec);
        MeasureSpec.getMode(heightMeasureSpec);
        MeasureSpec.getSize(widthMeasureSpec);
        MeasureSpec.getSize(heightMeasureSpec);

        // Padding totals are taken off the spec sizes to get the content area and added back onto
        // every computed size.
        final int pw = getPaddingLeft() + getPaddingRight();
        final int ph = getPaddingTop() + getPaddingBottom();

        double maxWidth = MeasureSpec.getSize(widthMeasureSpec) - pw;
        double maxHeight = MeasureSpec.getSize(heightMeasureSpec) - ph;

        // The anchor is only looked up when an id is set and at least one ratio differs from 1.0,
        // so with both ratios at 1.0 the anchor is ignored.
        if (ratioAnchorId != -1 && (widthRatio != 1.0 || heightRatio != 1.0)) {
            View view = getParent() instanceof View ? (View) getParent() : null;
            // Walks up the parents until it finds the first view with the anchor id, or stops when
            // a parent is not a View.
            while (view != null) {
                if (view.getId() == ratioAnchorId) {
                    final ViewGroup.LayoutParams params = view.getLayoutParams();
                    if (params != null) {
                        double width;
                        // A positive layout width is an explicit size; MATCH_PARENT and
                        // WRAP_CONTENT are negative constants, so the measured width is used
                        // instead.
                        if (params.width > 0) {
                            width = params.width;
                        } else {
                            width = view.getMeasuredWidth();
                        }
                        // Example: anchor width 400, widthRatio 0.5 and 20 px of horizontal
                        // padding give a cap of 180.
                        final double maxWidth2 = width * widthRatio - pw;
                        final double maxHeight2;
                        if (params.height > 0) {
                            maxHeight2 = params.height * heightRatio - ph;
                        } else {
                            maxHeight2 = view.getMeasuredHeight() * heightRatio - ph;
                        }
                        // Caps only shrink the available size; a cap of zero or less is ignored,
                        // and the anchor can never enlarge the view.
                        if (maxWidth2 > 0) {
                            if (maxWidth > maxWidth2) {
                                maxWidth = maxWidth2;
                            }
                        }
                        if (maxHeight2 > 0) {
                            if (maxHeight > maxHeight2) {
                                maxHeight = maxHeight2;
                            }
                        }

                    }
                    // The search stops at the first match, even if that view has no layout params.
                    break;
                }
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            }
        }

        final Drawable d = getDrawable();
        if (d != null) {
            if (matchWidth && matchHeight) {
                final double w = d.getIntrinsicWidth();
                final double h = d.getIntrinsicHeight();

                if (w > 0 && h > 0) {
                    final double rX = maxWidth / w;
                    final double rY = maxHeight / h;
                    // The smaller factor makes the image fit both limits. Example: limits 300x300
                    // and a 200x100 drawable give rX 1.5 and rY 3, so the factor is 1.5 and the
                    // size is 300x150 plus padding. abs keeps the factor non-negative when padding
                    // exceeds the spec size.
                    final double ratio = Math.min(Math.abs(rX), Math.abs(rY));

                    // Adding 0.5 before the int cast rounds positive values to the nearest pixel.
                    final int newWidth = (int) (w * ratio + 0.5) + pw;
                    final int newHeight = (int) (h * ratio + 0.5) + ph;

                    super.onMeasure(
                            MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
                } else {
                    // Drawables that report no intrinsic size, such as a ColorDrawable returning
                    // -1, get default measuring.
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (matchWidth) {
                final double drawableWidth = d.getIntrinsicWidth();
                if (drawableWidth > 0) {
                    // The width spec is passed through unchanged and the height follows the
                    // drawable's ratio. Example: maxWidth 300 and a 200x100 drawable give a height
                    // of 150 plus ph.
                    final int newHeight = (int) (maxWidth * d.getIntrinsicHeight() / drawableWidth + 0.5) + ph;

                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (matchHeight) {
                final double drawableHeight = d.getIntrinsicHeight();
                if (drawableHeight > 0) {
                    // Mirror of the width case: maxHeight 300 and a 200x100 drawable give a width
                    // of 600 plus pw.
                    final int newWidth = (int) (maxHeight * d.getIntrinsicWidth() / drawableHeight + 0.5) + pw;

                    super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            // Without a drawable there is no ratio to keep, so the incoming specs are used as they
            // are.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
