/*
 * Shows a message in its own window above an OK button, laid out with a GridBagLayout, then packed
 * and made visible by the constructor itself. Pressing OK or closing the window disposes of it,
 * while iconifying only hides it.
 */
package MelvaTor.awt;

import java.awt.Button;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;

public class OKDialog extends Frame
{
  protected Button okButton;
  protected static Frame createdFrame;

  public OKDialog(String title, String message)
  {
    super(title);

    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();

    okButton = new Button("OK");
    Label messageLabel = new Label(message);

    setLayout(gridbag);

    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.CENTER;
    constraints.ipadx = 20;
    constraints.ipady = 20;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    // RELATIVE puts the label in the next-to-last row, so the button, given REMAINDER below, takes
    // the last row.
    constraints.gridheight = GridBagConstraints.RELATIVE;
    gridbag.setConstraints(messageLabel, constraints);
    add(messageLabel);

    // The same constraints object is reused for the button, so the label's extra padding is cut
    // back here.
    constraints.ipadx = 0;
    constraints.ipady = 10;
    constraints.weightx = 0.0;
    constraints.weighty = 0.0;
    constraints.gridheight = GridBagConstraints.REMAINDER;
    gridbag.setConstraints(okButton, constraints);
    add(okButton);

    pack();
    show();
  }

  public boolean action(Event evt, Object whichAction)
  {
    // Every action counts as handled, even one that does not come from okButton.
    if (evt.target == okButton) dispose();
    return true;
  }

  public boolean handleEvent(Event evt)
  {
    switch (evt.id)
    {
      // Returns false after disposing, so the event is still reported as unhandled.
      case Event.WINDOW_DESTROY:
        dispose();
        return false;
      case Event.WINDOW_ICONIFY:
        hide();
        return false;
      default:
        return super.handleEvent(evt);
    }
  }
}
