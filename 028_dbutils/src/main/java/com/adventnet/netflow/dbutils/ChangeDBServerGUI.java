/*
 * Builds a Swing form, fills it from the database settings the product uses now, and shows it in
 * an OK/Cancel dialog until the user gives up or a save succeeds. On OK, the server is first
 * checked with isDBServerRunning. Only the answer "yes" leads to updateDBConfigFile; any other
 * answer, or an exception, is shown as an error and the same form is shown again with what was
 * typed. Cancel or closing the dialog ends main without writing anything.
 */
package com.adventnet.netflow.dbutils;

import java.awt.GridLayout;
import java.io.File;
import java.util.HashMap;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The form ChangeDBServer opens when it is not run with --console: asks for the database server
 * the product should use, checks that it answers and hands the values to
 * ChangeDBServer.updateDBConfigFile, which rewrites conf/database_params.conf.
 */
public class ChangeDBServerGUI {

    private static final String[] SERVER_TYPES = {"postgres", "mysql", "mssql"};

    public static void main(String[] args) throws Exception {
        String confDir = NFInstallUtil.getConfDir();
        String dbfile = confDir + File.separator + "database_params.conf";
        JComboBox serverType = new JComboBox(SERVER_TYPES);
        // The combo box cannot be edited, so a type that is not in SERVER_TYPES leaves the first
        // entry, "postgres", selected.
        serverType.setSelectedItem(ConnectionUtil.getDBType(dbfile));
        JTextField host = new JTextField(20);
        JTextField port = new JTextField(20);
        JTextField dbName = new JTextField(20);
        JTextField user = new JTextField(20);
        JPasswordField password = new JPasswordField(20);
        JCheckBox winAuth = new JCheckBox();
        JTextField domain = new JTextField(20);
        JTextField instanceName = new JTextField(20);
        // the current settings of the chosen type fill the form where database_params.conf has them
        try {
            // The form is filled once, for the type selected at start; choosing another type later
            // does not refill the fields. If reading fails, the fields stay blank and the form is
            // still shown.
            HashMap details = ChangeDBServer.getDBDetails((String) serverType.getSelectedItem());
            host.setText((String) details.get("HOST"));
            port.setText((String) details.get("PORT"));
            dbName.setText((String) details.get("DATABASE"));
            domain.setText((String) details.get("DOMAIN_NAME"));
            user.setText((String) details.get("USER"));
            password.setText((String) details.get("PASSWORD"));
        } catch (Exception ex) {
            System.out.println("Current database settings not read: " + ex);
        }

        // Zero rows means any number of rows in two columns, so each label added below sits to the
        // left of the field added right after it.
        JPanel form = new JPanel(new GridLayout(0, 2, 5, 5));
        form.add(new JLabel("Database server"));
        form.add(serverType);
        form.add(new JLabel("Host"));
        form.add(host);
        form.add(new JLabel("Port"));
        form.add(port);
        form.add(new JLabel("Database name"));
        form.add(dbName);
        form.add(new JLabel("User name"));
        form.add(user);
        form.add(new JLabel("Password"));
        form.add(password);
        form.add(new JLabel("Windows authentication (mssql)"));
        form.add(winAuth);
        form.add(new JLabel("Domain (mssql)"));
        form.add(domain);
        form.add(new JLabel("Instance name (mssql)"));
        form.add(instanceName);

        // The same panel is shown on each pass, so a failed try keeps the user's input for the
        // next one.
        while (JOptionPane.showConfirmDialog(null, form, "Change Database Server", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            String server = (String) serverType.getSelectedItem();
            String pwd = new String(password.getPassword());
            try {
                // Host, port, domain and user are trimmed; the password is passed as typed. The
                // instance name and database name are not part of this check.
                String running = ChangeDBServer.isDBServerRunning(server, host.getText().trim(), port.getText().trim(),
                        winAuth.isSelected(), domain.getText().trim(), user.getText().trim(), pwd);
                if (!"yes".equalsIgnoreCase(running)) {
                    JOptionPane.showMessageDialog(null, running, "Change Database Server", JOptionPane.ERROR_MESSAGE);
                    continue;
                }
                // The parent of the conf directory is passed as the install directory, and dbfile
                // is the file that gets rewritten.
                new ChangeDBServer().updateDBConfigFile(server, host.getText().trim(), port.getText().trim(), winAuth.isSelected(),
                        domain.getText().trim(), user.getText().trim(), pwd, confDir + File.separator + "..",
                        instanceName.getText().trim(), dbName.getText().trim(), dbfile);
                JOptionPane.showMessageDialog(null, "The database settings are saved. Restart the server to use them.",
                        "Change Database Server", JOptionPane.INFORMATION_MESSAGE);
                // Returns only after a save succeeds.
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
                // String.valueOf shows "null" instead of failing when the exception has no
                // message.
                JOptionPane.showMessageDialog(null, String.valueOf(ex.getMessage()), "Change Database Server", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
