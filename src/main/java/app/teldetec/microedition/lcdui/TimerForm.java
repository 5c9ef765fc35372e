/*
 * Keeps a form for choosing a date and time at which the application closes itself. The
 * constructor builds the items, makes the form current and starts a background thread. The Вкл.
 * and Откл. buttons arm or disarm the timer through the shared `open` and `date` fields, which the
 * thread reads each second to update the status text and call `notifyDestroyed` once the deadline
 * passes. `renew` records the screen that Back returns to.
 */
package app.teldetec.microedition.lcdui;

import app.teldetec.microedition.midlet.MIDlet;

import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

import lib.Form;

public final class TimerForm extends Form implements Runnable,CommandListener, ItemCommandListener
{
	DateField dateField;
	StringItem statusItem;
	StringItem enableItem;
	StringItem off;	
	Date date=new Date();
	boolean open=false;
	/**
	 * Screen shown again by the Back command; set only by `renew`.
	 */
	Displayable previousDisplayable;			
	
	public void renew()
        {
          previousDisplayable=MIDlet.display.getCurrent();
        }
	
	public  void commandAction(Command com, Item itm)
	{
		// Вкл. only arms the timer; the deadline is read from the date field just below, in the
		// same call.
		if (itm == enableItem)
			open=true;
		else if (itm ==off)
		{
                     // Откл. empties the date field, so the `date` read below becomes empty too
                     // and the thread stops counting.
                     dateField.setDate(null);
                     open=false;
                     statusItem.setText("Откл.");
                }
                // Runs for both buttons, so pressing Вкл. again after editing the field picks up
                // the new deadline.
                date=dateField.getDate();
	}

	public void commandAction(Command c, Displayable d)
	{
                MIDlet.display.setCurrent(previousDisplayable);
	}

      // once per second: show the remaining time and close the application when it runs out
      public void run()
      {
      while (true)
      {
      // Any Throwable from the polling loop is swallowed and the outer loop starts polling again,
      // so the thread never ends.
      try
       {
	while (true)
	{
		if (open && date != null)
		{
			long  mili;
			// A deadline at or before now closes the application. The status text is still updated
			// in that pass.
			// Closing turns the timer off, so the closed application is not closed again.
			if ( (mili=(date.getTime()-System.currentTimeMillis())) <= 0)
			{
				open=false;
				MIDlet.Midlet.notifyDestroyed();
			}
                        // Remaining milliseconds are shown as seconds with a fraction, e.g. 2500
                        // ms shows 2.5.
                        statusItem.setText((new Double(((double)mili)/1000)) + " секунд до закрытия приложения! ");
		}
                Thread.sleep(1000);
	}
    	}
        catch(Throwable p){}
      }
      }

	public TimerForm()
	{
		super("Nox"+" "+new String(new char[]{'s','p','e','c','i','a','l','~','~'}));

		append(dateField=new DateField("Настройки таймера", DateField.DATE_TIME));
                append(enableItem=new StringItem(null, "Вкл.",Item.BUTTON));
		append(off=new StringItem(null, "Откл.",Item.BUTTON));		
		append(statusItem=new StringItem("Состояние таймера", "Откл."));

		addCommand(new Command("Назад", Command.BACK, 0));
		enableItem.setDefaultCommand(new Command("Вкл.", Command.OK, 0));
		off.setDefaultCommand(new Command("Откл.", Command.OK, 0));
		enableItem.setItemCommandListener(this);
		off.setItemCommandListener(this);
		setCommandListener(this);
		// The form shows itself as soon as it is built.
		MIDlet.display.setCurrent(this);
		// The field starts at the current time, so pressing Вкл. at once gives a deadline already
		// reached.
		dateField.setDate(new Date(System.currentTimeMillis()));
                renew();
		// The polling thread starts only after every item it touches exists.
		new Thread(this).start();
	}
}
