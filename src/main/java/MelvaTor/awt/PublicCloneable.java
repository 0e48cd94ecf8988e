/*
 * Makes clone() callable through this type, public and without CloneNotSupportedException.
 */
package MelvaTor.awt;

public interface PublicCloneable extends Cloneable {
  Object clone();
}
