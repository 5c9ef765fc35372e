/*
 * Holds the class ids registered by static initializers, in order, and hands that list to its
 * `Stack` base. Two switches map each id to the matching class's `cinitclone` or `clears`.
 */
package game;

import java.util.Vector;

import lib.Stack;

public final class Static extends Stack
{
 /**
  * Ids in registration order; the same Vector is passed to the base constructor.
  */
 private static Vector staticvector=new Vector();
 public Static()
 {
  super(staticvector);
 }
 public static void regClass(int id)
 {
  staticvector.addElement(new Integer(id));
 }
 /**
  * Id to class mapping, e.g. 0 is `MenuScreen` and 5 is `NDGE`.
  */
 public final void cinitclones(int index)
 {
  switch (index)
  {
    case 7:
        Records.cinitclone();
        break;

    case 2:
        Globals.cinitclone();
        break;

    case 1:
        Engine.cinitclone();
        break;

    case 6:
        Pages.cinitclone();
        break;

    case 4:
        Utils.cinitclone();
        break;

    case 3:
        Layout.cinitclone();
        break;

    case 5:
        NDGE.cinitclone();
        break;

    case 0:
        MenuScreen.cinitclone();
        break;


        // Unknown ids do nothing.
        default:

  }
 }
 /**
  * Uses the same mapping as `cinitclones`, but calls each class's `clears`.
  */
 public final void clears(int index)
 {
  switch (index)
  {
    case 7:
        Records.clears();
        break;

    case 2:
        Globals.clears();
        break;

    case 1:
        Engine.clears();
        break;

    case 6:
        Pages.clears();
        break;

    case 4:
        Utils.clears();
        break;

    case 3:
        Layout.clears();
        break;

    case 5:
        NDGE.clears();
        break;

    case 0:
        MenuScreen.clears();
        break;


        default:

  }
 }
}
