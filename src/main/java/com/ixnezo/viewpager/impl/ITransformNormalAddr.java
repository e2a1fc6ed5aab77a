package com.ixnezo.viewpager.impl;

/**
 * A page of OverViewPagerLib that changes its look with its place: positions are in client
 * widths, the normal position is where the current page stands.
 */
public interface ITransformNormalAddr {

	void setNormalPosition(float pos);

	void onPageTransform(float position);
}
