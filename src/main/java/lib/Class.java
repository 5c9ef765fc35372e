package lib;

public final class Class {
    /**
     * The class of that name; throws ClassNotFoundException when the phone has none.
     */
    public static java.lang.Class borName(String name) throws ClassNotFoundException {
        return java.lang.Class.forName(name);
    }
}
