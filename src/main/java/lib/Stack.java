package lib;

import java.util.Vector;

/**
 * A program's static state: the ids that its classes registered from their static blocks, and
 * how to reset (clears) and initialise again (cinitclones) the statics of each id.
 */
public abstract class Stack {
    public final Vector ids;

    public Stack(Vector ids) {
        this.ids = ids;
    }

    public abstract void cinitclones(int id);

    public abstract void clears(int id);
}
