/*
 * Draws a small dot circling the screen center, moving 20 degrees and one palette color per call
 * to render. Positions are fixed point, and render calls update first because the dot is drawn
 * only from orbitX and orbitY.
 */
import javax.microedition.lcdui.Graphics;

public class Spinner {

	public static int frameCount = 0;
    public static int layer;
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    public static int orbitX;
    public static int orbitY;
    public static int angle;
    public static int radius;
    static {
    	layer = 0;
        screenWidth = 240;
        screenHeight = 320;
        // Shifting right by one halves the fixed-point width, so 240 gives a center x of 120.
        centerX = FixedMath.fromInt(screenWidth) >> 1;
        centerY = FixedMath.fromInt(screenHeight) >> 1;
        orbitX = 0;
        orbitY = 0;
        angle = 0;
        radius = 0x14;
    }

    public static final int[] palette = {
        8728011, 9321675, 9652683, 10506968, 10639832, 10903768,
        11168216, 11498456, 12027608, 10324693, 9599445, 9207516,
        8746204, 8153820, 7234272, 6904544, 6049504, 5325280,
        10491834, 10953402, 11283898, 11941322, 12073930, 12272330,
        12470986, 12735690, 13199562, 11824583, 11230151, 10903760,
        10507728, 9980880, 9127125, 8862933, 8008149, 7349973
    };
    public static int paletteIndex = 0;
    
    public static final boolean render(Graphics g) {
    	update();
        HudRenderer.drawCircle(g, FixedMath.toInt(orbitX), FixedMath.toInt(orbitY), 4, palette[paletteIndex], 0, true);
    	return false;
    }

	/**
	 * Advances the orbit angle and color, and updates the fixed-point
	 * position on the circle around the screen center.
	 */
	public static final void update() {
	    // The angle runs 0, 20, …, 360, then one call resets it to 0 without advancing the color;
	    // 360 and 0 give the same point, so the dot pauses one frame per lap.
	    if (angle < 360) {
	        angle += 20;
	        paletteIndex++;
	        if (paletteIndex > 35) {
	            paletteIndex = 0;
	        }
	    } else {
	        angle = 0;
	    }
	    int angleRad = FixedMath.div(FixedMath.mul( FixedMath.fromInt(angle), FixedMath.piCopy), FixedMath.fromInt(180)  );
	    orbitX = centerX + FixedMath.mul( FixedMath.fromInt(radius), FixedMath.cos(angleRad) ) ;
	    // Subtracting the sine makes rising angles turn counterclockwise on screen, 20 pixels from
	    // the center.
	    orbitY = centerY - FixedMath.mul( FixedMath.fromInt(radius), FixedMath.sin(angleRad) );
	}

}
