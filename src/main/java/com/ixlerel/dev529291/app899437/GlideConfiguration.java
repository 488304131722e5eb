package com.ixlerel.dev529291.app899437;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {

	@Override
	public final void a(final GlideBuilder builder) {
		// Decoders are asked for full 32-bit ARGB pixels.
		builder.decodeFormat = DecodeFormat.PREFER_ARGB_8888;
	}
}
