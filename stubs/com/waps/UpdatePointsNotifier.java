package com.waps;

/**
 * Stand-in for the ad-points callback interface of the WAPS ad service, which is not part of this
 * project and is not rebuilt. It only lets Wallpaper, which implements it with empty methods,
 * compile; nothing calls it.
 */
public interface UpdatePointsNotifier {

    void getUpdatePoints(String currencyName, int pointTotal);

    void getUpdatePointsFailed(String error);
}
