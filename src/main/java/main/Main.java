/*
 * Builds the model, opens its window, then registers that window as the model's listener.
 */
package main;

public class Main {

	public static void main(String[] args) {
		PointsModel model = new PointsModel(600, 800);
		Points view = new Points(model);
		model.setListener(view);
		
	}

	
}
