/*
 * Names the photo actions, each with its label resource.
 */
package com.fenvara.ipark.enums;

import com.fenvara.ipark.R;

public enum PhotoOption {
	Camera(R.string.camera), Library(R.string.library), Clear(
            R.string.clear_photo);
	public int getOptionNameId() {
		return optionNameId;
	}

	private int optionNameId;

	private PhotoOption(int nameId) {
		this.optionNameId = nameId;
	}

    /**
     * Leaves out Clear and returns a fresh array on each call.
     */
    public static PhotoOption[] valuesToTakePhoto() {
        return new PhotoOption[]{Camera, Library};
    }

}
