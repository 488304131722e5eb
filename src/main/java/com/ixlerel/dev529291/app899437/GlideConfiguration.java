/*
 * Glide module that sets bitmap decoding to prefer full 32-bit ARGB_8888 images and registers no
 * extra components with Glide.
 */
package com.ixlerel.dev529291.app899437;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {

	@Override
	public final void applyOptions(final Context context, final GlideBuilder builder) {
		builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
	}

	@Override
	public final void registerComponents(final Context context, final Glide glide) {
	}
}
