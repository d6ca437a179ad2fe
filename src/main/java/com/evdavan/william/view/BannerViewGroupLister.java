/*
 * Empty interface, used only as the type of BannerViewGroup's lister field.
 */
package com.evdavan.william.view;

interface  BannerViewGroupLister {
}
