/*
 * A circle with a radius, 500 by default, and four int components r, g, b and a.
 */
package jp.fentaria.bcp.model.incident;

import jp.fentaria.bcp.model.Model;

public class AlertCircleModel extends Model {
    public double radius = 500d;
    public int r = 0;
    public int g = 0xFF;
    public int b = 0;
    public int a = 0x80;

    @Override
    public boolean valid() {
        // Zero, negative and NaN radii fail, since NaN > 0 is false.
        return radius > 0;
    }
}
