// Replacement for imagepicker's ImagePicker: the settings of the next pick, read by ImageGridActivity (its image
// loader and whether to crop; every caller picks a single image, which is what ImageGridActivity returns).
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;

public class ImagePicker {

    private static ImagePicker mInstance;

    private ImageLoader imageLoader;

    private boolean multiMode;

    private boolean showCamera;

    private int selectLimit = 1;

    private boolean crop;

    public static synchronized ImagePicker getInstance() {
        if (mInstance == null) {
            mInstance = new ImagePicker();
        }
        return mInstance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public boolean isCrop() {
        return crop;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public void clear() {
        // each pick returns at once, so no selection is kept between picks
    }
}
