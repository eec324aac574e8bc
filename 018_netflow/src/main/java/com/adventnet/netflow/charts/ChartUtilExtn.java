package com.adventnet.netflow.charts;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Helpers of the chart beans: display strings, window placement and saving a chart view.
 */
public class ChartUtilExtn {

	private static final Logger LOGGER = Logger.getLogger(ChartUtilExtn.class.getName());

	private static ResourceBundle bundle = null;

	/**
	 * The text for key in resources/ApplicationResources; the key itself when there is no such
	 * bundle or entry.
	 */
	public static String getString(String key) {
		try {
			if (bundle == null) {
				bundle = ResourceBundle.getBundle("resources/ApplicationResources");
			}
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public static void centerWindow(Window window) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = window.getSize();
		window.setLocation(Math.max(0, (screen.width - size.width) / 2), Math.max(0, (screen.height - size.height) / 2));
	}

	/**
	 * Asks for a file and writes the component, as it is laid out now, into it as a PNG image.
	 */
	public static void saveComponent(Component parent, JComponent comp) {
		JFileChooser chooser = new JFileChooser();
		if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = chooser.getSelectedFile();
		if (!file.getName().toLowerCase().endsWith(".png")) {
			file = new File(file.getParentFile(), file.getName() + ".png");
		}
		int width = Math.max(1, comp.getWidth());
		int height = Math.max(1, comp.getHeight());
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		try {
			comp.paint(g2);
		} finally {
			g2.dispose();
		}
		try {
			ImageIO.write(image, "png", file);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Could not save the chart to " + file, e);
			JOptionPane.showMessageDialog(parent, getString("Could not save the chart") + ": " + e.getMessage());
		}
	}
}
