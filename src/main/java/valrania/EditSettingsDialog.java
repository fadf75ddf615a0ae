/*
 * Lets the user edit all of a document's settings as free text, one setting per line. The
 * constructor fills the text area from getSettings(). Save splits the text on line breaks, hands
 * the lines to setSettings(), sets the save flag and disposes the dialog. Cancel and the window's
 * close box only dispose it, so the flag stays false. A caller can read getSaveSettings() once the
 * dialog has closed to learn which way it ended.
 */
package valrania;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.JDialog;

/**
 * Lists every setting of the document as key TAB value lines for editing. Save hands the edited
 * lines back to the document; Cancel leaves it as it was.
 */
public class EditSettingsDialog extends JDialog {
    /**
     * Read once to fill the text area, and written only by Save.
     */
    private MainDocumentClass m_MainDoc;
    /**
     * Becomes true only after setSettings() has been called, so true means the document already
     * holds the edited lines.
     */
    private boolean m_SaveSettings = false;

    public EditSettingsDialog(Frame owner, String title, Dialog.ModalityType modalityType, MainDocumentClass mainDoc) {
        super(owner, title, modalityType);
        m_MainDoc = mainDoc;
        initComponents();
        StringBuilder text = new StringBuilder();
        // Each element is appended through its string form and followed by a line break. For two
        // settings the text is "a\tb\nc\td\n", and the final break adds no empty line on Save.
        Iterator it = m_MainDoc.getSettings().iterator();
        while (it.hasNext()) {
            text.append(it.next()).append("\n");
        }
        txtSettings.setText(text.toString());
        // Without this the caret, and so the scrolled view, would sit after the last appended
        // line.
        txtSettings.setCaretPosition(0);
        // The caller centres the dialog by its size, so the size is fixed here.
        setSize(600, 500);
    }

    public boolean getSaveSettings() {
        return m_SaveSettings;
    }

    private void initComponents() {
        javax.swing.JScrollPane scrollPane = new javax.swing.JScrollPane();
        txtSettings = new javax.swing.JTextArea();
        javax.swing.JPanel pnlButtons = new javax.swing.JPanel();
        btnSave = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();

        // Closing the window behaves like Cancel: the document and the flag are left untouched.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        txtSettings.setName("txtSettings"); // NOI18N
        scrollPane.setViewportView(txtSettings);
        getContentPane().add(scrollPane, java.awt.BorderLayout.CENTER);

        btnSave.setText("Save");
        btnSave.setName("btnSave"); // NOI18N
        btnSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSaveActionPerformed(evt);
            }
        });
        pnlButtons.add(btnSave);

        btnCancel.setText("Cancel");
        btnCancel.setName("btnCancel"); // NOI18N
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });
        pnlButtons.add(btnCancel);
        getContentPane().add(pnlButtons, java.awt.BorderLayout.SOUTH);
    }

    private void btnSaveActionPerformed(java.awt.event.ActionEvent evt) {
        // String.split drops trailing empty strings, so "a\tb\nc\td\n" gives two lines. Blank
        // lines in the middle stay as empty strings, and setSettings() is left to reject any line
        // without a TAB.
        m_MainDoc.setSettings(Arrays.asList(txtSettings.getText().split("\n")));
        m_SaveSettings = true;
        dispose();
    }

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }

    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnSave;
    private javax.swing.JTextArea txtSettings;
}
