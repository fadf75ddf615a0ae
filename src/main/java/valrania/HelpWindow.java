/*
 * Shows an HTML file, given by its path, in a read-only scrolling pane. A file that cannot be read
 * produces a message in the pane, so the window still opens.
 */
package valrania;

import java.io.File;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * A window that shows an HTML help file. It opens as soon as it is created.
 */
public class HelpWindow extends JFrame {
    private JEditorPane m_HtmlPane;

    public HelpWindow(String title, String path, boolean exitOnClose) {
        super(title);
        m_HtmlPane = new JEditorPane();
        m_HtmlPane.setName("htmlPane"); // NOI18N
        m_HtmlPane.setEditable(false);
        try {
            // The path becomes a file URL, and relative paths resolve against the working folder.
            m_HtmlPane.setPage(new File(path).toURI().toURL());
        } catch (IOException ex) {
            m_HtmlPane.setText("Unable to open help file " + path + ": " + ex.getMessage());
        }
        getContentPane().add(new JScrollPane(m_HtmlPane));
        // When exitOnClose is true, closing this window ends the whole JVM. Otherwise it only
        // disposes this window.
        setDefaultCloseOperation(exitOnClose ? JFrame.EXIT_ON_CLOSE : JFrame.DISPOSE_ON_CLOSE);
        setSize(600, 500);
        setLocationRelativeTo(null);
        setVisible(true);
    }
}
