/*
 * Renders a web page to an image by laying out a non-editable JEditorPane inside this frame,
 * painting it into an 800 by 800 RGB BufferedImage and then disposing of the frame.
 */
package org.dordabex.framework.utility;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;

class JframeTool extends JFrame
{

	Image renderWebPage( URL url, Logger logger) throws Exception
	{
        try
        {
            int         htmlSizeWidth = 800;
            int         htmlSizeHeight = 800;
            JEditorPane editorPane = new JEditorPane();

            editorPane.setPreferredSize(new Dimension(htmlSizeWidth, htmlSizeHeight));
            editorPane.setEditable(false);

            // setPage may load content asynchronously, so the thread sleeps for five seconds
            // before painting.
            editorPane.setPage(url);
            Container pane = getContentPane();

            pane.add(editorPane, BorderLayout.CENTER);
            // pack lays out the pane at its preferred size so that paint has a nonzero area to
            // draw on.
            pack();

            try
            {
                Thread.sleep(5000);
            }
            catch (InterruptedException ignored) {}

		    BufferedImage image = new BufferedImage(htmlSizeWidth, htmlSizeHeight,
				    BufferedImage.TYPE_INT_RGB);

		    Graphics2D graphics2D = image.createGraphics();

		    editorPane.paint(graphics2D);

            dispose();

            return image;
        }
        catch ( Exception e )
        {
            if(logger != null) logger.logError("renderWebPage: Error in rendering web page.",  0);
            // The logger is optional, and the cause is wrapped in a new Exception.
            throw new Exception(e);

        }
	}



}
