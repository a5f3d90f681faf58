package main;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Holds the area size and the points. It notifies a single listener on changes.
 */
public class PointsModel {

	public int height, width;
	
	/**
	 * createPoint and resizeArea call it without a null check, so setListener must run before
	 * them.
	 */
	private Listener listener;
	
	/**
	 * Every type of point.
	 */
	public enum PointType {
		WHITE,
		BLACK
	}
	
	/**
	 * Model class, holding area and points information.
	 */
	public PointsModel(int height, int width) {
		this.height=height;
		this.width=width;
		points = new LinkedList<>();
	}
	
	/**
	 * Sets the listener for the model. Every change of the model 
	 * will notify the listener object.
	 */
	public void setListener(Listener l){
		listener = l;
	}
	
	/**
	 * Representation class. A point is just a point.
	 */
	public static class Point {
		public final float x;
		public final float y;
		public final PointType type;
		
		public Point(float x, float y, PointType type) {
			this.x=x;
			this.y=y;
			this.type=type;
		}
		@Override
		public String toString() {
			return "("+x+","+y+") - "+type.name();
		}
	}
	private List<Point> points;
	
	/**
	 * Returns all the points.
	 */
	public Point[] getPoints() {
		// Returns a new array, so callers can iterate it while the list itself changes.
		return points.toArray(new Point[0]);
	}
	
	/**
	 * Create and store a new point.
	 */
	public void createPoint(float x, float y, PointType type) {
		Point p = new Point(x,y,type);
		points.add(p);
		listener.pointAddedEvent(p);
	}
	
	/**
	 * Write every point to a file.
	 */
	public void writeFile(String filename) {
		
		// Without a name, putting a random number in the name.
		if(filename==null) {
			// Only a null name gets a random one.
			filename = "points"+(new Random().nextDouble()) +".txt";
		}
		
		File file = new File(filename);
		try {
			
			// Create the writer, write and close
			BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			bw.write(this.toString());
			bw.flush();
			bw.close();
			
		} catch (IOException e) {
			// Tell the caller that nothing was saved.
			throw new UncheckedIOException(e);
		}
	}

	
	/**
	 * Transform the data set to a human-readable string following the format.
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		// Header "2 N", then one "x y t" line per point, with t 1 for BLACK and 0 for WHITE. Two
		// points give three lines.
		buffer.append("2 ").append(points.size()).append("\n");
		for(Point p : points) {
			buffer.append(p.x)
				.append(" ").append(p.y)
				.append(" ").append(p.type==PointType.BLACK ? 1 : 0)
				.append("\n");
		}
		return buffer.toString();
	}

	/**
	 * Resizes the area of the model.
	 */
	public void resizeArea(int h, int w) {
		height = h;
		width = w;
		// The new size is stored first, because the filter reads height and width.
		List<Point> removed = removeInvalidPoints();
		
		// And notifying the GUI
		listener.areaResizedEvent(h,w, removed);
	}

	/**
	 * Removes any point not inside the area of the model.
	 * @return The list of all the removed points.
	 */
	private List<Point> removeInvalidPoints() {
		
		// List of all the removed points.
		List<Point> removed = new LinkedList<>();
		
		// For every point..
		Point[] old_points=getPoints();
		for(int i=0; i<old_points.length; ++i) {
			Point p = old_points[i];

			// ...Check if it is contained in the new area
			if(p.x>width || p.y>height || p.x<0 || p.y<0) {

				// Remove it if not.
				removed.add(p);
				// Removing from the list is allowed here because the loop walks the getPoints
				// snapshot. Point does not override equals, so the match is by identity.
				points.remove(p);
			}
		}
		return removed;
	}
	
	/**
	 * Observer/Listener interface for the view of the MVC.
	 */
	public interface Listener {
		public void pointAddedEvent(Point p);
		public void pointRemovedEvent(Point p);
		public void areaResizedEvent(int h, int w, List<Point> removed);
	}
}
