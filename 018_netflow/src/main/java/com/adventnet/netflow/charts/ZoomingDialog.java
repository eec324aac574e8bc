/*
 * A Swing dialog that shows a scrollable single-column stack of panels under a heading and
 * separator, with Save and Close buttons along the bottom. Callers put content into the panel
 * returned by getChartPanel and then call setVisible(true), which runs init: that reloads a
 * properties bundle on every showing, but builds the widgets only the first time (initVariables,
 * setUpGUI, setUpConnections, setUpProperties, in that order, since each step uses components made
 * by the one before). The Close button, the Escape key and the window-closing event all lead to
 * closeWindow, which hides the dialog and removes every child from the chart panel, so content has
 * to be added again before each showing. Save hands the chart panel to
 * ChartUtilExtn.saveComponent.
 */
package com.adventnet.netflow.charts;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.PropertyResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class ZoomingDialog extends JDialog {

	/**
	 * Guards the one-time widget construction in init; it becomes true even when construction
	 * threw, so a failed build is not retried.
	 */
	private boolean initialized = false;
	private Applet applet = null;
	private boolean running = false;
	JPanel              top = null;
	JScrollPane         jScrollPanel1 = null;
	JPanel              chartPanel = null;
	JPanel              jPanel1 = null;
	JPanel              jPanel2 = null;
	JButton             saveButton = null;
	JButton             closeButton = null;
	JPanel              jPanel3 = null;
	JLabel              jLabel1 = null;
	JSeparator          jSeparator1 = null;
	/**
	 * One constraints object reused for every GridBagLayout add; the layout keeps its own copy per
	 * component, so overwriting it through setConstraints does not change components already
	 * added.
	 */
	GridBagConstraints cons = new GridBagConstraints();
	Insets inset;
	private String fileName = "OpManagerBeans";
	/**
	 * Static, so every instance shares the bundle; each init replaces it, and a failed load keeps
	 * whatever the last successful load produced.
	 */
	private static PropertyResourceBundle resourceBundle = null;
	public boolean cancelled = true;
	private Font defaultFont = new Font("sansserif",Font.PLAIN,11);
	public String helpKey = "";

	/**
	 * Runs only at the end of the first init, because later calls return before reaching it, so
	 * the listener is added once.
	 */
	private void intiUserProps()
	{
		// set the last row down increment to some decent value.
		JScrollBar jsb =   jScrollPanel1.getVerticalScrollBar();
		// An arrow click on the vertical scroll bar moves the view 65 pixels.
		jsb.setUnitIncrement(65);
		addWindowListener (new WindowAdapter ()
								{
									public void windowClosing (WindowEvent we)
									{
										closeWindow();
									}
								});

	}
	private Font getDefaultFont()
	{
		return defaultFont;
	}
	/**
	 * Stores the font used by setUpProperties without passing it to the superclass;
	 * setUpProperties runs once, so the font must be set before the first showing to reach the
	 * buttons and label.
	 */
	public void setFont(Font font)
	{
		defaultFont = font;
	}
	public JPanel getChartPanel()
	{
		return chartPanel;
	}

	public void closeWindow() {
		// Goes through the override below, so stop runs as well.
		setVisible(false);
		cleanUpPanel(chartPanel);
	}

	/**
	 * Depth-first: children of a nested container are removed before that container leaves its
	 * parent. getComponents returns an array, so removing during the loop does not shift the
	 * indices being walked.
	 */
	private void cleanUpPanel(Container con)
	{
		Component[] comp = con.getComponents();
		for(int i=0;i<comp.length;i++)
		{
			if(comp[i] instanceof Container)
			cleanUpPanel((Container)comp[i]);
			con.remove(comp[i]);
		}
	}

	public void setVisible(boolean visible){
		if(visible)
		{
			init();
			start();
		}
		else
		stop();
		super.setVisible(visible);
	}
	public void stop(){
		if(!running){
			return;
		}
		running=false;
	}
	public void start(){
		if(running){
			return;
		}
		running=true;
	}
	public void init()
	{

		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream ("."+File.separator+"html"+File.separator+fileName+".properties");
			resourceBundle = new PropertyResourceBundle (fis);
		}
		catch (Exception e)
		{
			System.out.println("opmanagertreeui exception: "+e);
		}
		finally
		{
			try
			{
				if (fis != null)
					fis.close ();
			}
			catch (Exception ee)
			{
				ee.printStackTrace ();
			}
		}
		// The bundle reload above happens on every showing; everything below it happens only once.
		if ( initialized ) return;

		// Computed before any component is added, so this is the empty dialog's preferred size
		// plus 575 by 525.
		setSize( this.getPreferredSize().width + 575,
				 this.getPreferredSize().height + 525);

		setTitle("Detailed view ");

		Container container = getContentPane();
		container.setLayout(new BorderLayout());

		try
		{
			initVariables();
			setUpGUI(container);
			setUpConnections();
			setUpProperties();
		}
		catch( Exception ex )
		{
			showStatus("Error in init method",ex);
		}
		initialized = true;
		// The localized title replaces the default only when a bundle has loaded.
		if (resourceBundle != null)
			setTitle(resourceBundle.getString("OpManagerclient.Zooming.title"));
		intiUserProps();
	}
	public String getParameter(String input)
	{
		// Stays null when the dialog was not built with an applet.
		String value = null;
		if(applet != null)
		value = applet.getParameter (input);
		return value;
	}
	/**
	 * Each widget first gets a hard-coded default text and the shared font, then the bundle's text
	 * replaces that default.
	 */
	public void setUpProperties()
	{
		try
		{
			jPanel1.setBorder( new EtchedBorder (EtchedBorder.LOWERED));
		}
		catch( Exception ex )
		{
			showStatus("Exception while setting properties for bean " + jPanel1,ex);
		}

		try
		{
			saveButton.setHorizontalTextPosition( SwingConstants.RIGHT );
			saveButton.setMnemonic( 'S' );
			saveButton.setText( "Save..." );
			saveButton.setFont(getDefaultFont());
		}
		catch( Exception ex )
		{
			showStatus("Exception while setting properties for bean " + saveButton,ex);
		}
		saveButton.setText (resourceBundle.getString ("OpManagerclient.Zooming.Save..."));

		try
		{
			closeButton.setHorizontalTextPosition( SwingConstants.RIGHT );
			// Zero is the undefined key code, so the Close button gets no mnemonic.
			closeButton.setMnemonic( 0 );
			closeButton.setText( "Close" );
			closeButton.setFont(getDefaultFont());
		}
		catch( Exception ex )
		{
			showStatus("Exception while setting properties for bean " + closeButton,ex);
		}
		closeButton.setText (resourceBundle.getString ("OpManagerclient.Zooming.Close"));

		try
		{
			jLabel1.setHorizontalAlignment( SwingConstants.LEFT );
			jLabel1.setForeground( new Color(-16777216) );
			jLabel1.setHorizontalTextPosition( SwingConstants.RIGHT );
			jLabel1.setText( "Detailed View" );
			jLabel1.setFont(getDefaultFont());
		}
		catch( Exception ex )
		{
			showStatus("Exception while setting properties for bean " + jLabel1,ex);
		}
		jLabel1.setText (resourceBundle.getString ("OpManagerclient.Zooming.Detailed View"));

		// Widens Save by 4 pixels and grows the scroll pane by 15 in each direction, based on the
		// sizes in effect at this moment.
		saveButton.setPreferredSize (new Dimension(saveButton.getPreferredSize ().width + 4,
												  saveButton.getPreferredSize ().height + 0 ) );
		jScrollPanel1.setPreferredSize (new Dimension(jScrollPanel1.getPreferredSize ().width + 15,
													 jScrollPanel1.getPreferredSize ().height + 15 ));
	}
	public void initVariables()
	{
		top = new JPanel();
		jScrollPanel1 = new JScrollPane();
		chartPanel = new JPanel();
		jPanel1 = new JPanel();
		jPanel2 = new JPanel();
		saveButton = new JButton();
		closeButton = new JButton();
		jPanel3 = new JPanel();
		jLabel1 = new JLabel();
		jSeparator1 = new JSeparator();
	}
	public void setUpGUI(Container container)
	{
		container.add(top, BorderLayout.CENTER);
		// The scroll pane holding the chart panel fills the center, the button bar sits south and
		// the heading row north.
		top.setLayout(new BorderLayout(5,5));

		top.add(jScrollPanel1, BorderLayout.CENTER);
		jScrollPanel1.getViewport ().add(chartPanel);
		// Zero rows means the grid grows with its content: three added charts give three rows of
		// equal height, each the full width.
		chartPanel.setLayout(new GridLayout(0,1,5,5));

		top.add(jPanel1, BorderLayout.SOUTH);
		jPanel1.setLayout(new GridBagLayout());

		inset = new Insets(5,5,5,5);
		// Weight 1 and horizontal fill stretch the button bar across the whole bottom, so the
		// right-aligned FlowLayout pushes both buttons to the right edge.
		this.setConstraints(0 , 1 , 1 ,1 , 1 , 0 , GridBagConstraints.CENTER , GridBagConstraints.HORIZONTAL , inset, 0 , 0);
		jPanel1.add(jPanel2, cons);
		jPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT,5,5));
		jPanel2.add(saveButton);
		jPanel2.add(closeButton);

		top.add(jPanel3, BorderLayout.NORTH);
		jPanel3.setLayout(new GridBagLayout());

		inset = new Insets(10,5,5,5);
		this.setConstraints(0 , 0 , 1 ,1 , 0 , 0 , GridBagConstraints.CENTER , GridBagConstraints.NONE , inset, 0 , 0);
		jPanel3.add(jLabel1, cons);

		inset = new Insets(20,5,5,5);
		// The separator takes all width left over after the label; its top inset of 20, against 10
		// for the label, lowers it toward the label's middle.
		this.setConstraints(1 , 0 , 1 ,1 , 1 , 1 , GridBagConstraints.CENTER , GridBagConstraints.BOTH , inset, 0 , 0);
		jPanel3.add(jSeparator1 , cons);
	}

	public void setUpConnections()
	{
		JButton1_JButton1_conn conn1 = new JButton1_JButton1_conn();
		closeButton.addActionListener( conn1 );
		saveButton_saveButton_conn conn2 = new saveButton_saveButton_conn();
		saveButton.addActionListener (conn2);
	}

	public void showStatus(String message)
	{
		System.out.println("Internal Error :"+message);
	}
	public void showStatus(String message,Exception ex)
	{
		// The message goes to standard output and the stack trace to standard error.
		System.out.println("Internal Error :"+message);
		ex.printStackTrace ();
	}

	public void setProperties(Properties props) {}

	/**
	 * Only the Frame and Dialog constructors bind Escape; the no-argument and applet constructors
	 * do not.
	 */
	public ZoomingDialog (Frame fra, String title)
	{
    		super(fra, title);
			new EscListener().registerForEsc(this);
    }

	public ZoomingDialog (Dialog dia, String title)
	{
    		super(dia, title);
			new EscListener().registerForEsc(this);
    }

	class JButton1_JButton1_conn implements ActionListener, java.io.Serializable
	{
		public void actionPerformed( ActionEvent event )
		{
			closeWindow();
		}
	}
	class EscListener implements ActionListener, java.io.Serializable
	{
	  public void registerForEsc(JDialog win)
	  {
		    KeyStroke escStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		    // WHEN_IN_FOCUSED_WINDOW makes Escape fire whichever component inside the dialog has
		    // focus.
		    win.getRootPane().registerKeyboardAction(this,"Cancel", escStroke,JComponent.WHEN_IN_FOCUSED_WINDOW );
	  }
	  public void actionPerformed(ActionEvent event)
	  {
			if(event.getActionCommand().equals("Cancel")==true)
			{
				closeWindow();
			}
      }
    }
	public ZoomingDialog()
	{
		pack();
	}
	/**
	 * The applet is kept so that getParameter can read its parameters; closing from the title bar
	 * both disposes the dialog and runs closeWindow through the listener added in intiUserProps.
	 */
	public ZoomingDialog(Applet applet)
	{
		this.applet = applet;
		pack();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}
	class saveButton_saveButton_conn implements ActionListener, java.io.Serializable
	{
		public void actionPerformed( ActionEvent event )
		{
			// The dialog is passed as the owner, along with the panel whose content is saved.
			ChartUtilExtn.saveComponent(ZoomingDialog.this, chartPanel);
		}
	}
	/**
	 * Overwrites every field of the shared constraints; the Insets object is stored by reference,
	 * not copied.
	 */
	public void setConstraints (int x,
			int y,
			int width,
			int height,
			double wtX,
			double wtY,
			int anchor,
			int fill,
			Insets inset,
			int padX,
			int padY)
	{
		cons.gridx = x;
		cons.gridy = y;
		cons.gridwidth = width;
		cons.gridheight = height;
		cons.weightx = wtX;
		cons.weighty = wtY;
		cons.anchor = anchor;
		cons.fill = fill;
		cons.insets = inset;
		cons.ipadx = padX;
		cons.ipady = padY;
	}

}
