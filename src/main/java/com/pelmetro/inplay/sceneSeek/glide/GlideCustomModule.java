/*
 * Subclasses AppGlideModule without overriding anything, so the base-class defaults apply
 * unchanged.
 */
package com.pelmetro.inplay.sceneSeek.glide;

import com.bumptech.glide.module.AppGlideModule;

public class GlideCustomModule extends AppGlideModule {
}
