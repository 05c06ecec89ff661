/*
 * Picker modes: camera only, single tap returns one file, or multi-select up to maxNum.
 */
package com.valdalor.imagepickers.data;

/** 拍照ONLY_CAMERA、单选SINGLE、多选MUTIL */
public enum ImagePickType {
    ONLY_CAMERA, SINGLE, MUTIL
}
