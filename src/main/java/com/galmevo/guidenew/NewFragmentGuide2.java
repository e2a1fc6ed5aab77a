package com.galmevo.guidenew;

import com.galmevo.airplug.R;

/**
 * Second guide page: the pictures and their timing of the third page, with its own phone screen and
 * description.
 */
public class NewFragmentGuide2 extends NewFragmentGuide3 {

	@Override
	public void initResource() {
		super.initResource();
		imgPhoneId = R.drawable.ic_guide_phone_img_2;
		guideDescId = R.string.str_guide_desc_2;
		devNameId = R.string.smart_dev_desc;
	}
}
