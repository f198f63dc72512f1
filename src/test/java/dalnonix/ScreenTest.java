/*
 * Checks what the screen draws by counting pure green pixels. In fast mode it captures the panel
 * from the real screen with Robot. In real mode it paints the canvas into an image, and it also
 * flips between the modes with BFastMode.
 */
package dalnonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class ScreenTest extends Machine {

    // the pixels of a colour in the top left width x height of an image
    private static int lit(BufferedImage image, int width, int height, Color colour)
    {
        // Counts exact RGB matches only, so shaded or blended pixels add nothing.
        int n = 0;
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                if (image.getRGB(x, y) == colour.getRGB())
                    n++;
        return n;
    }

    @Test
    public void fastModeDrawsTheBannerOnThePanel() throws Exception
    {
        Robot robot = new Robot();
        Machine.waitFor(() -> applet.OutputPanel.isShowing());
        // Retries until the banner shows: more than 100 green pixels in the top 12 rows, and none
        // below row 25, because the whole-panel count must equal the count in the top 25 rows.
        Machine.waitFor(() -> {
            Rectangle panel = new Rectangle(applet.OutputPanel.getLocationOnScreen(), applet.OutputPanel.getSize());
            BufferedImage image = robot.createScreenCapture(panel);
            return lit(image, image.getWidth(), 12, Color.green) > 100
                && lit(image, image.getWidth(), image.getHeight(), Color.green) == lit(image, image.getWidth(), 25, Color.green);
        });
    }

    @Test
    public void realModeDrawsTheBannerInCellsAndTakesTheKeys()
    {
        Machine.press(applet.BFastMode);
        assertEquals("Real Mode On", applet.BFastMode.getLabel());
        assertFalse(applet.OutputPanel.isVisible());
        assertTrue(applet.OutputCanvas.isVisible());
        // Real mode swaps the panel for the canvas, and the test waits until the canvas owns the
        // focus.
        Machine.waitFor(() -> applet.OutputCanvas.isFocusOwner());

        applet.OutputCanvas.getKeyListeners()[0].keyTyped(new java.awt.event.KeyEvent(applet.OutputCanvas,
            java.awt.event.KeyEvent.KEY_TYPED, 0, 0, java.awt.event.KeyEvent.VK_UNDEFINED, 'k'));
        Machine.waitFor(() -> Machine.row(applet, 2).startsWith("k"));
        BufferedImage image = new BufferedImage(648, 192, BufferedImage.TYPE_INT_RGB);
        applet.OutputCanvas.paint(image.getGraphics());
        // Cells are 8 by 8 pixels. The banner lights the first 29 cells of row 0 and nothing from
        // x = 232 to 640, and the typed k lights the cell at y = 16, which is row 2.
        assertTrue(lit(image, 29 * 8, 8, Color.green) > 100);
        assertEquals(0, lit(image.getSubimage(29 * 8, 0, 640 - 29 * 8, 8), 640 - 29 * 8, 8, Color.green));
        assertTrue(lit(image.getSubimage(0, 16, 8, 8), 8, 8, Color.green) > 0);

        Machine.press(applet.BFastMode);
        assertEquals("Fast Mode On", applet.BFastMode.getLabel());
        assertTrue(applet.OutputPanel.isVisible());
        assertFalse(applet.OutputCanvas.isVisible());
    }
}
