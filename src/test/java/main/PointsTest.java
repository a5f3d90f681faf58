/*
 * Tests build a PointsModel of height 600 and width 800, open a Points window on it with the view
 * registered as the model's listener, and drive that window through its Swing components on the
 * event thread. Components are found by class and shown text through a recursive search, buttons
 * are pressed with doClick, canvas presses are synthetic MouseEvents, and the canvas is painted
 * into an offscreen image to check pixels. Every test starts with open or Main.main, and close
 * disposes every frame afterwards so no window outlives its test.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the window as Main joins it: a model, a Points view on it, the view as its listener.
 */
public class PointsTest {

	/**
	 * Gives each test a fresh directory that is deleted afterwards; only the file-writing test
	 * uses it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set by open: the model, its view, and the log label, which shows "-" before any event.
	 */
	private PointsModel model;
	private Points view;
	private JLabel log;

	static {
		// Load MouseEvent before any window exists: loading it first on the event thread can
		// deadlock with the X toolkit thread handling the window's first pointer crossing.
		MouseEvent.getMouseModifiersText(0);
	}

	/** Runs r on the event thread, rethrowing what it throws. */
	private static void edt(Runnable r) throws Exception {
		// invokeAndWait wraps whatever the runnable throws, so unwrapping lets assertion errors
		// and exceptions such as NumberFormatException reach the test unchanged; a Runnable cannot
		// throw a checked exception, so the cause is either an Error or a RuntimeException.
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (InvocationTargetException e) {
			if(e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw (RuntimeException) e.getCause();
		}
	}

	private void open() throws Exception {
		edt(() -> {
			// Constructor order is height then width, as the start test confirms by showing 600
			// under Hauteur and 800 under Largeur.
			model = new PointsModel(600, 800);
			view = new Points(model);
			model.setListener(view);
		});
		// Runs after invokeAndWait has returned, so the view already exists when it is searched.
		log = find(view, JLabel.class, "-");
	}

	@After
	public void close() throws Exception {
		edt(() -> {
			// Disposes every frame, including those built by Main.main and the second view in the
			// event test.
			for(Frame f : Frame.getFrames()) {
				f.dispose();
			}
		});
	}

	/** Finds the component of that class showing that text, or the first of that class when text is null. */
	@SuppressWarnings("unchecked")
	private static <T extends Component> T find(Container c, Class<T> type, String text) {
		// Depth-first search in which a component is tested before its children, so a matching
		// container wins; text is compared only for buttons, labels and text fields, so other
		// types match only when text is null.
		for(Component child : c.getComponents()) {
			if(type.isInstance(child) && (text == null
					|| child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())
					|| child instanceof JLabel && text.equals(((JLabel) child).getText())
					|| child instanceof JTextField && text.equals(((JTextField) child).getText()))) {
				return (T) child;
			}
			if(child instanceof Container) {
				T found = find((Container) child, type, text);
				if(found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String[] listed(Container frame) {
		// Expects the frame to hold a JList whose items are Strings.
		ListModel<?> list = find(frame, JList.class, null).getModel();
		String[] items = new String[list.getSize()];
		for(int i=0; i<items.length; ++i) {
			items[i] = (String) list.getElementAt(i);
		}
		return items;
	}

	private static void press(Points.JCanvas canvas, int x, int y) throws Exception {
		// A left-button press with click count 1 and no modifiers, dispatched straight to the
		// canvas so no real pointer is needed.
		edt(() -> canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	private static BufferedImage paint(Points.JCanvas canvas) throws Exception {
		// Sized to the canvas's current bounds, which change with the list's width.
		BufferedImage img = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
		edt(() -> canvas.paint(img.getGraphics()));
		return img;
	}

	private static void click(Container frame, String text) throws Exception {
		AbstractButton b = find(frame, AbstractButton.class, text);
		edt(b::doClick);
	}

	@Test
	public void startShowsTheEmptyArea() throws Exception {
		open();
		assertTrue(find(view, JLabel.class, "Hauteur : ") != null && find(view, JTextField.class, "600") != null);
		assertTrue(find(view, JLabel.class, "Largeur : ") != null && find(view, JTextField.class, "800") != null);
		assertTrue(find(view, JLabel.class, "Sauver dans : ") != null && find(view, JTextField.class, "points.txt") != null);
		assertTrue(find(view, AbstractButton.class, "Point noir").isSelected());
		assertFalse(find(view, AbstractButton.class, "Point blanc").isSelected());
		assertTrue(find(view, AbstractButton.class, "Sauver taille") != null && find(view, AbstractButton.class, "Ecrire fichier") != null);
		assertEquals(0, listed(view).length);
		assertTrue(log != null);
		Points.JCanvas canvas = find(view, Points.JCanvas.class, null);
		BufferedImage img = paint(canvas);
		// The background fills the corner red while the area itself shows blue at the centre.
		assertEquals(Color.RED.getRGB(), img.getRGB(0, 0));
		assertEquals(Color.BLUE.getRGB(), img.getRGB(canvas.getWidth() / 2, canvas.getHeight() / 2));
	}

	@Test
	public void pressAddsAPointOfTheSelectedType() throws Exception {
		open();
		Points.JCanvas canvas = find(view, Points.JCanvas.class, null);
		int w = canvas.getWidth(), h = canvas.getHeight();
		press(canvas, w / 4, h / 4);
		PointsModel.Point p = model.getPoints()[0];
		// Pixel x is scaled by 800/w, so with w = 400 the press at 100 gives model x = 200.
		assertEquals(w / 4 * 800f / w, p.x, 0.01f);
		// y is flipped so the model origin is at the bottom: with h = 400 the press at 100 gives
		// (400 - 100) * 600/400 = 450.
		assertEquals((h - h / 4) * 600f / h, p.y, 0.01f);
		assertEquals(PointsModel.PointType.BLACK, p.type);
		assertEquals("Point (type=BLACK) added at (" + p.x + "," + p.y + ")", log.getText());
		assertEquals("(" + p.x + "," + p.y + ") - BLACK", listed(view)[0]);

		click(view, "Point blanc");
		press(canvas, w * 3 / 4, h * 3 / 4);
		assertEquals(PointsModel.PointType.WHITE, model.getPoints()[1].type);
		assertEquals(2, listed(view).length);
		BufferedImage img = paint(canvas);
		// The list's width changes the canvas's, so the squares are counted rather than located.
		int black = 0, white = 0;
		for(int rgb : img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth())) {
			black += rgb == Color.BLACK.getRGB() ? 1 : 0;
			white += rgb == Color.WHITE.getRGB() ? 1 : 0;
		}
		// Each point must be drawn as exactly 16 pixels of its colour.
		assertEquals(16, black);
		assertEquals(16, white);
	}

	@Test
	public void saveSizeResizesAndDropsOutsidePoints() throws Exception {
		open();
		JTextField height = find(view, JTextField.class, "600"), width = find(view, JTextField.class, "800");
		// Points and field texts are changed on the event thread, so the listener refreshes the
		// list there as well.
		edt(() -> {
			model.createPoint(100, 100, PointsModel.PointType.BLACK);
			model.createPoint(500, 100, PointsModel.PointType.WHITE);
			height.setText("300");
			width.setText("400");
		});
		click(view, "Sauver taille");
		assertEquals(300, model.height);
		assertEquals(400, model.width);
		// The point at x = 500 lies beyond the new width of 400, so it is the one removed.
		assertEquals("Area resized to (h=300,w=400), 1 points has been removed.", log.getText());
		assertEquals("300", height.getText());
		assertEquals("400", width.getText());
		assertEquals(Arrays.asList("(100.0,100.0) - BLACK"), Arrays.asList(listed(view)));
	}

	@Test
	public void saveSizeWithANonNumberThrowsBeforeTheModelChanges() throws Exception {
		open();
		JTextField width = find(view, JTextField.class, "800");
		edt(() -> {
			model.createPoint(700, 100, PointsModel.PointType.BLACK);
			find(view, JTextField.class, "600").setText("300");
			// "4OO" contains letters, so parsing the width throws before the model changes, even
			// though the height field holds a valid number.
			width.setText("4OO");
		});
		try {
			click(view, "Sauver taille");
			fail("a width that is not a whole number must throw");
		} catch (NumberFormatException expected) {
		}
		// Neither size changes and the point at x = 700 survives, so the resize did not run at
		// all.
		assertEquals(600, model.height);
		assertEquals(800, model.width);
		assertEquals(1, model.getPoints().length);
	}

	@Test
	public void resizeKeepsPointsOnTheEdgeAndRemovesThoseBeyond() throws Exception {
		open();
		edt(() -> {
			// 400 and 300 sit exactly on the new bounds and are kept, while 400.5, 300.5 and the
			// two -0.5 values fall outside, which gives the count of 4 removed.
			for(float[] xy : new float[][] { {0, 0}, {400, 300}, {400.5f, 10}, {10, 300.5f}, {-0.5f, 10}, {10, -0.5f} }) {
				model.createPoint(xy[0], xy[1], PointsModel.PointType.WHITE);
			}
			model.resizeArea(300, 400);
		});
		assertEquals(Arrays.asList("(0.0,0.0) - WHITE", "(400.0,300.0) - WHITE"), Arrays.asList(listed(view)));
		assertEquals("Area resized to (h=300,w=400), 4 points has been removed.", log.getText());
	}

	@Test
	public void writeFileWritesEveryPointWithItsType() throws Exception {
		open();
		File out = new File(tmp.getRoot(), "out.txt");
		edt(() -> {
			model.createPoint(10, 20, PointsModel.PointType.BLACK);
			model.createPoint(30.5f, 40, PointsModel.PointType.WHITE);
			find(view, JTextField.class, "points.txt").setText(out.getPath());
		});
		click(view, "Ecrire fichier");
		// A BLACK point is written with type 1 and a WHITE point with type 0, and coordinates
		// appear as floats.
		assertEquals("2 2\n10.0 20.0 1\n30.5 40.0 0\n", new String(Files.readAllBytes(out.toPath()), "UTF-8"));
	}

	@Test
	public void writeFileWithoutANamePicksARandomOneAndAnEmptyNameThrowsAndWritesNothing() throws Exception {
		open();
		File dir = new File(".").getAbsoluteFile();
		Set<String> before = new HashSet<>(Arrays.asList(dir.list()));
		// An empty name throws UncheckedIOException and leaves the working directory's listing
		// unchanged.
		assertThrows(UncheckedIOException.class, () -> model.writeFile(""));
		assertEquals(before, new HashSet<>(Arrays.asList(dir.list())));
		// A null name makes the model pick a file name of its own in the working directory.
		model.writeFile(null);
		Set<String> added = new HashSet<>(Arrays.asList(dir.list()));
		added.removeAll(before);
		assertEquals(1, added.size());
		String name = added.iterator().next();
		// The file is deleted before the name is checked, so a failing match still leaves the
		// directory as it was.
		new File(dir, name).delete();
		assertTrue(name, name.matches("points.+\\.txt"));
	}

	@Test
	public void pointRemovedEventLogsThePointAndRefreshesTheList() throws Exception {
		open();
		// A second view on the same model is not its listener, so its list is stale until an event.
		Points[] other = new Points[1];
		// The second view is not registered as a listener, so its list changes only when one of
		// its event methods is called.
		edt(() -> other[0] = new Points(model));
		JLabel otherLog = find(other[0], JLabel.class, "-");
		PointsModel.Point p = new PointsModel.Point(1.5f, 2, PointsModel.PointType.WHITE);
		edt(() -> {
			model.createPoint(3, 4, PointsModel.PointType.BLACK);
			// The removed point was never in the model; the log shows the argument, while the
			// refreshed list shows the model's actual points.
			other[0].pointRemovedEvent(p);
		});
		assertEquals("Point removed (1.5,2.0) (WHITE)", otherLog.getText());
		assertEquals(Arrays.asList("(3.0,4.0) - BLACK"), Arrays.asList(listed(other[0])));
	}

	@Test
	public void mainBuildsTheAreaThatTheFieldsShow() throws Exception {
		// Main builds its own window, so the showing Points frame is searched for instead of the
		// view that open would make.
		Main.main(new String[0]);
		Points main = null;
		for(Frame f : Frame.getFrames()) {
			if(f instanceof Points && f.isShowing()) {
				main = (Points) f;
			}
		}
		Points.JCanvas canvas = find(main, Points.JCanvas.class, null);
		// A press near the top-right corner lands inside the area.
		press(canvas, canvas.getWidth() - 3, 3);
		// The fields still hold Main's size, so saving keeps 600 by 800, no point is removed, and
		// this shows the fields match the model.
		click(main, "Sauver taille");
		assertEquals(1, listed(main).length);
		assertTrue(find(main, JLabel.class, "Area resized to (h=600,w=800), 0 points has been removed.") != null);
	}
}
