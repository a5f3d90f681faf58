/*
 * Shows a PointsModel in a Swing window and turns user actions into model calls: a canvas draws
 * every point scaled to its current size, and a side panel holds the area size fields, a file name
 * field, black/white type buttons, a list of the points and two action buttons. A mouse press on
 * the canvas is converted to model coordinates and sent to createPoint, while the buttons call
 * resizeArea and writeFile. The model answers through the Listener methods, each of which updates
 * the log label and then calls updateView to repaint the canvas and rebuild the list from
 * getPoints. The constructor fills every component field in createComponents before createActions
 * and createWindow use them.
 */
package main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.UncheckedIOException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class Points extends JFrame implements PointsModel.Listener {
		
	
	private static final long serialVersionUID = 8607895130983642424L;

	/**
	 * Class for the canvas rendering.
	 */
	public static class JCanvas extends JPanel {
		private static final long serialVersionUID = -1449652593730885902L;
		
		/**
		 * The canvas reads the model again on each paint, so it draws the model's current points
		 * and area size.
		 */
		private PointsModel model;
		
		public JCanvas(PointsModel model) {
			this.model=model;
			this.setBorder(BorderFactory.createLineBorder(Color.RED));
		}
		
		/**
		 * Fills the whole panel blue, then draws each point as a 4x4 square centred on its scaled
		 * position: black for BLACK, white for any other type.
		 */
		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			g.setColor(Color.BLUE);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			PointsModel.Point[] plist = model.getPoints();
			for(int i=0; i<plist.length; ++i) {
				PointsModel.Point p = plist[i];
				// Model y grows upward, so it is flipped before scaling; with model height 600 and
				// a 300-pixel-high panel, y=150 gives (600-150)*300/600 = 225 pixels from the top.
				int y = (int) (  (model.height - p.y) * this.getHeight() / model.height );
				// With model width 800 and a 400-pixel-wide panel, x=200 maps to 200*400/800 =
				// 100.
				int x = (int) ( p.x * this.getWidth() / model.width);
				
				g.setColor( p.type==PointsModel.PointType.BLACK ? Color.BLACK : Color.WHITE );
				g.fillRect(x-2, y-2, 4, 4);
			}
			
		}
		
		
	}
	
	/**
	 * Also seeds the height and width fields, so they start at 600 and 800, the same area Main
	 * gives the model.
	 */
	private final static Dimension WINDOW_SIZE = new Dimension(800, 600);
	private final static String L_HEIGHT = "Hauteur";
	private final static String L_WIDTH = "Largeur";
	private final static String L_BLACK_TYPE = "Point noir";
	private final static String L_WHITE_TYPE = "Point blanc";
	private final static String L_SAVE_AREA_DIM = "Sauver taille";
	private final static String L_WRITE_FILE = "Ecrire fichier"; 
	
	private JTextField txtf_height, txtf_width;
	private JRadioButton rad_white, rad_black;
	private ButtonGroup btngrp;
	private JLabel lbl_height, lbl_width;
	private JLabel lbl_logs;
	private JCanvas canvas;
	private JButton but_write_file;
	private JButton but_save_area_dim;
	private JLabel lbl_filename;
	private JTextField txtf_filename;
	/**
	 * Backs the point list on the side panel; updateView clears it and refills it with one
	 * toString entry per model point.
	 */
	private DefaultListModel<String> jlst_points_model;
	
	private PointsModel model;
	
	/**
	 * Constructor of the view.
	 * @param model The model of the MVC.
	 */
	public Points(PointsModel model) {
		// Stored before createComponents, which passes it to the canvas.
		this.model = model;
		
		// Create the windows and its graphical components.
		createComponents();
		// Must follow createComponents, because the listeners are attached to the canvas and
		// buttons it creates.
		createActions();
		createWindow();
		
		// Set the window visible
		this.setVisible(true);
		
	}
	
	private void createActions() {
		canvas.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Convert the click position (origin at the top left) to model coordinates (origin at the bottom left)
				float y = ((float)(canvas.getHeight() - e.getY()))  * model.height / canvas.getHeight();
				// The float cast keeps the fraction that integer division would drop; this undoes
				// the canvas mapping, so a click at x=100 on a 400-pixel-wide canvas with model
				// width 800 gives 200.
				float x = ((float)e.getX()) * model.width / canvas.getWidth();
				PointsModel.PointType type;
				// If neither radio button is selected, a dialog is shown and no point is created.
				if(rad_black.isSelected()) {
					type = PointsModel.PointType.BLACK;
				} else if(rad_white.isSelected()) {
					type = PointsModel.PointType.WHITE;
				} else { 
					JOptionPane.showMessageDialog(null, "Erreur : aucun type de point s\u00e9lectionn\u00e9.", "Erreur", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// The model stores the point and calls back pointAddedEvent, which refreshes this
				// view.
				model.createPoint(x, y, type);
			}
		});
		
		but_save_area_dim.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent ev) {
				// Height comes first, matching resizeArea(h, w); the model then drops points
				// outside the new area, so setting the height to 300 removes a point at y=450.
				model.resizeArea(Integer.parseInt(txtf_height.getText()), 
						Integer.parseInt(txtf_width.getText()));
			}
			
			
		});
		
		but_write_file.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent ev) {
				// writeFile wraps an IOException in UncheckedIOException, so getCause below yields
				// the IOException whose message is shown.
				try {
					model.writeFile(txtf_filename.getText());
				} catch (UncheckedIOException e) {
					JOptionPane.showMessageDialog(null, "Erreur : fichier non \u00e9crit, "+e.getCause().getMessage(), "Erreur", JOptionPane.ERROR_MESSAGE);
				}
			}
			
			
		});
	}
	
	/**
	 * Creates all the graphical components.
	 */
	private void createComponents() {
		// Window
		this.setSize(WINDOW_SIZE);
		// Closing the window disposes it instead of exiting the JVM.
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setLocationRelativeTo(null);
		
		// Components
		lbl_logs = new JLabel("-");
		
		lbl_height = new JLabel(L_HEIGHT+" : ");
		txtf_height = new JTextField(""+WINDOW_SIZE.height);
		txtf_height.setPreferredSize(new Dimension(100,20));
		
		lbl_width = new JLabel(L_WIDTH+" : ");
		txtf_width = new JTextField(""+WINDOW_SIZE.width);
		txtf_width.setPreferredSize(new Dimension(100,20));
		
		lbl_filename = new JLabel("Sauver dans : ");
		txtf_filename = new JTextField("points.txt");
		txtf_filename.setPreferredSize(new Dimension(100,20));
		
		rad_black = new JRadioButton(L_BLACK_TYPE);
		// With black selected from the start, a click creates a point without choosing a type
		// first.
		rad_black.setSelected(true);
		rad_white = new JRadioButton(L_WHITE_TYPE);
		
		// The group makes the two type buttons mutually exclusive.
		btngrp = new ButtonGroup();
		btngrp.add(rad_black);
		btngrp.add(rad_white);
		
		but_write_file = new JButton(L_WRITE_FILE);
		but_save_area_dim = new JButton(L_SAVE_AREA_DIM);
		
		canvas = new JCanvas(model);
		jlst_points_model = new DefaultListModel<>();
	}
	
	/**
	 * Creates the window's content pane.
	 */
	private void createWindow() {
		
		// Main content pane
		JPanel cpane = new JPanel();
		cpane.setLayout( new BorderLayout() );
		
		// Constraints manager
		GridBagConstraints gbc = new GridBagConstraints();
		
		// East pane
		JPanel east_pane = new JPanel();
		// Two columns: rows 0 to 2 pair a right-aligned label with a left-aligned field, row 3
		// holds the type buttons, row 4 the point list and row 5 the action buttons.
		east_pane.setLayout(new GridBagLayout());		
			{
				gbc.gridx = 0;
				gbc.gridy = 0;
				gbc.anchor = GridBagConstraints.LINE_END;
				east_pane.add(lbl_height, gbc);
				
				// A fresh constraints object for each component stops values such as weightx from
				// the previous add carrying over.
				gbc = new GridBagConstraints();
				gbc.gridx = 1;
				gbc.gridy = 0;
				gbc.weightx = 1;
				gbc.anchor = GridBagConstraints.LINE_START;
				east_pane.add(txtf_height, gbc);
			}
			{
				gbc = new GridBagConstraints();
				gbc.gridx = 0;
				gbc.gridy = 1;
				gbc.anchor = GridBagConstraints.LINE_END;
				east_pane.add(lbl_width, gbc);
				
				gbc = new GridBagConstraints();
				gbc.gridx = 1;
				gbc.gridy = 1;
				gbc.weightx = 1;
				gbc.anchor = GridBagConstraints.LINE_START;
				east_pane.add(txtf_width, gbc);
			}
			{
				gbc = new GridBagConstraints();
				gbc.gridx = 0;
				gbc.gridy = 2;
				gbc.anchor = GridBagConstraints.LINE_END;
				east_pane.add(lbl_filename, gbc);
				
				gbc = new GridBagConstraints();
				gbc.gridx = 1;
				gbc.gridy = 2;
				gbc.weightx = 1;
				gbc.anchor = GridBagConstraints.LINE_START;
				east_pane.add(txtf_filename, gbc);
			}
			{
				gbc = new GridBagConstraints();
				gbc.gridx = 0;
				gbc.gridy = 3;
				east_pane.add(rad_black, gbc);
				
				gbc = new GridBagConstraints();
				gbc.gridx = 1;
				gbc.gridy = 3;
				gbc.anchor = GridBagConstraints.LINE_START;
				east_pane.add(rad_white, gbc);
			}
			{
				gbc = new GridBagConstraints();
				gbc.gridx = 0;
				gbc.gridy = 4;
				gbc.fill = GridBagConstraints.BOTH;
				gbc.weighty = 1;
				gbc.weightx = 1;
				// The list spans both columns and, with weighty=1 and BOTH fill, takes all spare
				// vertical space in the panel.
				gbc.gridwidth = GridBagConstraints.REMAINDER;
				east_pane.add(new JScrollPane(new JList<>(jlst_points_model)), gbc);
			}
			{
				gbc = new GridBagConstraints();
				gbc.gridx = 0;
				gbc.gridy = 5;
				gbc.weightx = 1;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				east_pane.add(but_save_area_dim, gbc);
				
				gbc = new GridBagConstraints();
				gbc.gridx = 1;
				gbc.gridy = 5;
				gbc.weightx = 1;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				east_pane.add(but_write_file, gbc);
			}
		
		
		gbc = new GridBagConstraints();
		
		// Mixing everything
		cpane.add(east_pane, BorderLayout.EAST);
		// In the centre the canvas gets whatever space the side panel and log label leave, so its
		// drawing scales with the window.
		cpane.add(canvas, BorderLayout.CENTER);
		cpane.add(lbl_logs, BorderLayout.SOUTH);
		this.setContentPane(cpane);
		
	}


	

	@Override
	public void pointAddedEvent(PointsModel.Point p) {
		lbl_logs.setText("Point (type="+p.type+") added at ("+p.x+","+p.y+")");
		updateView();
	}
	
	/**
	 * Runs after each model notification; repaint only schedules painting, and the list is rebuilt
	 * from getPoints in the model's stored order.
	 */
	private void updateView() {
		
		canvas.repaint();
		jlst_points_model.removeAllElements();
		PointsModel.Point[] plist = model.getPoints();
		for(PointsModel.Point p: plist) {
			jlst_points_model.addElement(p.toString());
		}
		
	}

	@Override
	public void pointRemovedEvent(PointsModel.Point p) {
		lbl_logs.setText("Point removed "
				+ "("+p.x+","+p.y+") ("+p.type.name()+")");
		updateView();
	}

	/**
	 * Writes the applied size back into the fields and reports how many points the model removed
	 * for falling outside it.
	 */
	@Override
	public void areaResizedEvent(int h, int w, List<PointsModel.Point> removed) {
		txtf_height.setText(""+h);
		txtf_width.setText(""+w);
		lbl_logs.setText("Area resized to (h="+h+",w="+w+"), "+removed.size()+" points has been removed.");
		updateView();
	}

	
	
	
}
