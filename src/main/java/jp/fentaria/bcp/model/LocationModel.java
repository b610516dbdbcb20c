/*
 * Position model whose valid() skips the range check when inaccuracy is set.
 */
package jp.fentaria.bcp.model;

/**
 * 位置情報。inaccuracyがtrueなら座標は使わない
 */
public class LocationModel extends Model {
    public double latitude;
    public double longitude;
    public boolean inaccuracy;

    @Override
    public boolean valid() {
        // NaN coordinates fail both comparisons, so they are valid only when inaccuracy is true.
        return inaccuracy || (Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180);
    }
}
