// Stands in for xUtils' BitmapUtils: the display settings handed to a load callback.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
