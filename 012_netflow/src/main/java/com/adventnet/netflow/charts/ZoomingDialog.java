/*
 * Swing dialog that shows charts stacked in one scrolling column, with Save and Close buttons.
 * Each setVisible(true) runs init, which reloads a properties bundle from ./html and builds, lays
 * out, wires and labels the widgets once, guarded by initialized. Because the widgets are created
 * in init, getChartPanel returns null until the dialog has first been shown. Closing through the
 * window frame, the Close button or Esc (Esc only with the Frame and Dialog constructors) goes
 * through closeWindow. closeWindow hides the dialog and strips every component from the chart
 * panel, so charts must be added again before the next showing.
 */
package com.adventnet.netflow.charts;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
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

public class ZoomingDialog extends JDialog
{    
    /**
     * Makes init build the widgets only once. It is set even when building threw, so a failed
     * build is not retried.
     */
    private boolean initialized = false;
    private Applet applet = null;
    /**
     * Flipped by start and stop, which return early when the flag already has the requested value.
     */
    private boolean running = false;

    JPanel top = null;
    JScrollPane jScrollPanel1 = null;
    JPanel chartPanel = null;
    JPanel jPanel1 = null;
    JPanel jPanel2 = null;
    JButton saveButton = null;
    JButton closeButton = null;
    JPanel jPanel3 = null;
    JLabel jLabel1 = null;
    JSeparator jSeparator1 = null;
    /**
     * One constraints object is shared by every GridBagLayout add. setConstraints overwrites all
     * its fields before each add, and GridBagLayout copies the constraints when a component is
     * added.
     */
    GridBagConstraints cons = new GridBagConstraints();
    Insets inset;
    /**
     * Base name of the properties file that init reads from the html folder under the working
     * directory.
     */
    private String fileName = "OpManagerBeans";
    /**
     * Static, so all instances share it. Each successful init replaces it, and a failed read
     * leaves the previous value, or null.
     */
    private static PropertyResourceBundle resourceBundle = null;

    public boolean cancelled = true;

    private Font defaultFont = new Font("sansserif",Font.PLAIN,11);
        public String helpKey = "";


       /**
        * Called only from the first init, after the widgets exist, so the scroll pane is non-null
        * here and the close listener is added once.
        */
       private void intiUserProps()
       {
           JScrollBar jsb = jScrollPanel1.getVerticalScrollBar();
           // Each arrow click or wheel step on the vertical bar moves the stacked charts by 65
           // pixels.
           jsb.setUnitIncrement(65);
           addWindowListener(new WindowAdapter()
           {
              public void windowClosing(WindowEvent we)
              {
                closeWindow();
              }
           });
      }




       private Font getDefaultFont() {
           return defaultFont;
         }

        /**
         * Stores the font instead of applying it to the dialog. Only the buttons and label styled
         * in setUpProperties use it, so the call must come before the first showing.
         */
        @Override
        public void setFont(java.awt.Font font) {
         defaultFont = font;
      }

        public JPanel getChartPanel(){
            return chartPanel;
        }




        /**
         * Hides the dialog first, then empties the chart panel so a later showing starts blank.
         */
        public void closeWindow()
        {
             setVisible(false);
             cleanUpPanel(chartPanel);
        }

        /**
         * Depth-first: nested containers are emptied before they are removed from their parent.
         * getComponents returns an array, so removing components while looping over it does not
         * skip entries.
         */
        private void cleanUpPanel(Container con){
            Component[] comp = con.getComponents();
            for(int i =0;i<comp.length;i++){
                if(comp[i] instanceof Container){
                    cleanUpPanel((Container)comp[i]);
                }
                con.remove(comp[i]);
            }
        }

        /**
         * init and start run before super.setVisible, so the widgets exist before the dialog
         * appears.
         */
        public void setVisible(boolean visible){
            if(visible){
                init();
                start();
            }else{
                stop();
            }
            super.setVisible(visible);
        }


        public void stop() {
           if (!running) { return; } // return if not running
           running = false;
       }

        public void start() {
           if (running) { return; }        // return if running already
           running = true;
        }

         /**
          * The bundle is reloaded on every call, before the initialized check. Only the widget
          * building is skipped after the first call.
          */
         public void init(){
           java.io.FileInputStream fis = null;

	    try {
                   // Resolved against the process working directory, giving
                   // ./html/OpManagerBeans.properties. Any failure is printed, and resourceBundle
                   // keeps its old value.
                   fis = new java.io.FileInputStream("."+java.io.File.separator+"html"+java.io.File.separator+fileName+".properties");
                   resourceBundle = new java.util.PropertyResourceBundle(fis);

                    
		   }
		    catch(Exception e){
			System.out.println("opmanagertreeui exception: " + e);    

		   }finally
		   { 
                    try{
                        if(fis!=null){
                           fis.close();
                        }
		       }catch(Exception ee){
			    ee.printStackTrace();
		       }
		   
		   }

           if(initialized)
           return;
           // Computed before any widget is added, so the size is the empty dialog's preferred size
           // plus 575 by 525 pixels.
           setSize(getPreferredSize().width + 575,getPreferredSize().height + 525);
           setTitle("Detailed view ");
           Container container = getContentPane();
           container.setLayout(new java.awt.BorderLayout());
            // Order matters: fields are created, then laid out, then wired, then configured. Each
            // step uses fields from initVariables. Any exception here is printed, not thrown.
            try{
                initVariables();
                setUpGUI(container);
                setUpConnections();
                setUpProperties();

            }
            catch(Exception ex){
                showStatus("Error in init method",ex);
            }

            initialized = true;
                // The hard-coded title is replaced only when a bundle has been loaded at some
                // point.
                if(resourceBundle != null)
                setTitle(resourceBundle.getString("OpManagerclient.Zooming.title"));
                intiUserProps();
        }

        /**
         * Returns null when the dialog was not built with an applet.
         */
        public String getParameter(String input){
             String value = null;
             if(applet!=null){
                 value = applet.getParameter(input);
             }
             return value;
       }




        /**
         * Each widget gets default text inside a try block, but the bundle lookups that follow sit
         * outside those blocks. A null bundle or a missing key therefore ends this method at the
         * first lookup, and the exception is reported by init's catch.
         */
        public void setUpProperties(){
          try{
              jPanel1.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
          }catch(Exception ex){
              showStatus("Exception while setting properties for bean " + jPanel1,ex);
          }
          try{
                saveButton.setHorizontalTextPosition(SwingConstants.RIGHT);
                saveButton.setMnemonic('S');
                saveButton.setText("Save...");
                saveButton.setFont(getDefaultFont());
          }catch(Exception ex){
              showStatus("Exception while setting properties for bean " + saveButton,ex);
          }
          saveButton.setText(resourceBundle.getString("OpManagerclient.Zooming.Save..."));

          try{
                closeButton.setHorizontalTextPosition(SwingConstants.RIGHT);
                closeButton.setMnemonic(KeyEvent.VK_UNDEFINED);
                closeButton.setText("Close");
                closeButton.setFont(getDefaultFont());
          }catch(Exception ex){
              showStatus("Exception while setting properties for bean " + closeButton,ex);
          }
          closeButton.setText(resourceBundle.getString("OpManagerclient.Zooming.Close"));

          try{
                jLabel1.setHorizontalAlignment(SwingConstants.LEFT);
                // Color(int) ignores the top byte, so this is opaque black.
                jLabel1.setForeground(new Color(0xFF000000));
                jLabel1.setHorizontalTextPosition(SwingConstants.RIGHT);
                jLabel1.setText("Detailed View");
                jLabel1.setFont(getDefaultFont());
          }catch(Exception ex){
              showStatus("Exception while setting properties for bean " + jLabel1,ex);
          }
          jLabel1.setText(resourceBundle.getString("OpManagerclient.Zooming.Detailed View"));
          // Widens Save by 4 pixels and grows the scroll pane by 15 pixels in each direction
          // beyond their preferred sizes.
          saveButton.setPreferredSize(new java.awt.Dimension(saveButton.getPreferredSize().width + 4,saveButton.getPreferredSize().height + 0));
          jScrollPanel1.setPreferredSize(new java.awt.Dimension(jScrollPanel1.getPreferredSize().width+15,jScrollPanel1.getPreferredSize().height+15));
        }
        /**
         * Creates a fresh instance of every widget. It must run before setUpGUI, setUpConnections
         * and setUpProperties, which all dereference these fields.
         */
        public void initVariables(){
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
        /**
         * The heading row goes north, the scrolling chart area in the center, and the
         * right-aligned button bar south, all inside the top panel.
         */
        public void setUpGUI(Container container){
        
            container.add(top,java.awt.BorderLayout.CENTER);
            top.setLayout(new java.awt.BorderLayout(5,5));
            top.add(jScrollPanel1,java.awt.BorderLayout.CENTER);
            jScrollPanel1.getViewport().add(chartPanel);
            // Zero rows and one column means any number of charts stack vertically, with 5-pixel
            // gaps.
            chartPanel.setLayout(new java.awt.GridLayout(0,1,5,5));
            top.add(jPanel1,java.awt.BorderLayout.SOUTH);
            jPanel1.setLayout(new GridBagLayout());

                    inset = new java.awt.Insets(5,5,5,5);
                    // Arguments run gridx, gridy, width, height, weightx, weighty, anchor, fill,
                    // insets, padx, pady.
                    setConstraints(0,1,1,1,1.0,0.0,cons.CENTER,cons.HORIZONTAL,inset,0,0);
                    jPanel1.add(jPanel2,cons);
                    jPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT,5,5));
                    jPanel2.add(saveButton);
                    jPanel2.add(closeButton);

            top.add(jPanel3,java.awt.BorderLayout.NORTH);
            jPanel3.setLayout(new GridBagLayout());

                    inset = new java.awt.Insets(10,5,5,5);
                    setConstraints(0,0,1,1,0.0,0.0,cons.CENTER,cons.NONE,inset,0,0);
                    jPanel3.add(jLabel1,cons);

                    inset = new java.awt.Insets(20,5,5,5);
                    // The separator sits right of the label and takes all extra width and height,
                    // which keeps the label at its natural size on the left.
                    setConstraints(1,0,1,1,1.0,1.0,cons.CENTER,cons.BOTH,inset,0,0);
                    jPanel3.add(jSeparator1,cons);
        }

        /**
         * Close hides and empties the dialog. Save passes the chart panel with this dialog to
         * ChartUtilExtn.saveComponent.
         */
        public void setUpConnections(){
                JButton1_JButton1_conn JButton1_JButton1_conn1 = new JButton1_JButton1_conn();
                closeButton.addActionListener(JButton1_JButton1_conn1);
                saveButton_saveButton_conn saveButton_saveButton_conn1 = new saveButton_saveButton_conn();
                saveButton.addActionListener(saveButton_saveButton_conn1);
        }

        public void showStatus(String message){
            System.out.println("Internal Error :" + message);
        }

        /**
         * Prints the message and the stack trace to standard output and standard error. Nothing is
         * rethrown.
         */
        public void showStatus(String message,Exception ex){
            System.out.println("Internal Error :" + message  );
            ex.printStackTrace();
        }

        public void setProperties(Properties props){
        }


        class JButton1_JButton1_conn implements java.awt.event.ActionListener, java.io.Serializable
        {
            public void actionPerformed(java.awt.event.ActionEvent event)
            {
                     closeWindow();
            }
        }

        /**
         * Binds Esc on the root pane with the action command "Cancel". WHEN_IN_FOCUSED_WINDOW
         * makes it fire whichever child has focus.
         */
        class EscListener implements java.awt.event.ActionListener,java.io.Serializable
        {
            public void registerForEsc(JDialog win)
            {
                KeyStroke escStroke = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE,0);
                win.getRootPane().registerKeyboardAction( this,"Cancel",escStroke,JComponent.WHEN_IN_FOCUSED_WINDOW);
                
            }

            public void actionPerformed( java.awt.event.ActionEvent event){
                if(event.getActionCommand().equals("Cancel"))
                {
                    closeWindow();
                }
            }
        } 

        /**
         * Unlike the Frame and Dialog constructors, this one and the applet one register no Esc
         * binding.
         */
        public ZoomingDialog()
        {
            pack();
        }

            public ZoomingDialog(Applet applet)
            {
                this.applet = applet;
                pack();
                // The frame close button disposes the dialog as well as triggering the
                // windowClosing handler added in init.
                setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            } 


        public ZoomingDialog(Frame fra, String title)
        {
            super(fra, title);
            new EscListener().registerForEsc(this);
        }

        public ZoomingDialog(Dialog dia, String title)
        {
            super(dia, title);
            new EscListener().registerForEsc(this);
        } 


        class saveButton_saveButton_conn implements java.awt.event.ActionListener, java.io.Serializable
        {
            public void actionPerformed(java.awt.event.ActionEvent event)
            {
                      ChartUtilExtn.saveComponent(ZoomingDialog.this,chartPanel);
            }
        }


        /**
         * Writes every field into the shared cons. The Insets object is stored by reference, which
         * is why setUpGUI creates a new one before each add.
         */
        public void setConstraints(int x,int y,int width,int height,double wtX,double wtY,int anchor,int fill,Insets inset,int padX,int padY)
	{
		cons.gridx=x;
		cons.gridy=y;
		cons.gridwidth=width;
		cons.gridheight=height;
		cons.weightx=wtX;
		cons.weighty=wtY;
		cons.anchor=anchor;
		cons.fill=fill;
		cons.insets=inset;
		cons.ipadx=padX;
		cons.ipady=padY;
	}



}
