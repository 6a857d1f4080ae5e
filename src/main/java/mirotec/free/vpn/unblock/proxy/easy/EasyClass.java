/*
 * Wraps one string, easy, and bases equality and hashing on it alone, so two instances match when
 * their strings are equal or both null.
 */
package mirotec.free.vpn.unblock.proxy.easy;

public class EasyClass {

    private String easy;

    public EasyClass(String easy) {
        this.easy = easy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EasyClass)) return false;

        EasyClass easyClass = (EasyClass) o;

        return easy != null ? easy.equals(easyClass.easy) : easyClass.easy == null;

    }

    public String getEasy() {
        return easy;
    }

    @Override
    public int hashCode() {
        // A null string hashes to 0, which agrees with equals treating two nulls as equal.
        return easy != null ? easy.hashCode() : 0;
    }

    public void setEasy(String easy) {
        this.easy = easy;
    }
}
