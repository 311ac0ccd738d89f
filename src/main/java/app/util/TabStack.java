/*
 * Vector with a top index marking the current element. push, pop and remove(int) move top to keep
 * it in step with the list, and clear resets it to 0.
 */
package app.util;

import java.util.Vector;

public class TabStack<E> extends Vector<E> {
  private int top;
  
  public int getTop() {
    return this.top;
  }
  
  /**
   * Inserts at top, shifting the old top right, then marks the last element and returns the old
   * index. For example, [a,b,c] with top 1 becomes [a,x,b,c] with top 3, and the call returns 1.
   */
  public int appendAndMark(E element) {
    int i = this.top;
    insertElementAt(element, this.top);
    this.top = size() - 1;
    return i;
  }
  
  /**
   * Adds the element behind the visible one: top stays; returns the new element's index.
   */
  public int addInBackground(E element) {
    addElement(element);
    return size() - 1;
  }

  public void clear() {
    super.clear();
    this.top = 0;
  }
  
  public void setTop(int top) {
    this.top = top;
  }
  
  public E peek() {
    return elementAt(this.top);
  }
  
  public E pop() {
    // An empty stack throws from elementAt. After removal, top drops by one, clamped at 0.
    E e = elementAt(this.top);
    removeElementAt(this.top);
    this.top--;
    int i = this.top;
    this.top = i;
    if (i < 0)
      this.top = 0; 
    return e;
  }
  
  public void push(E element) {
    addElement(element);
    this.top = size() - 1;
  }
  
  public synchronized E remove(int index) {
    E e = super.remove(index);
    int i = this.top;
    // Removing at or below top shifts top down by one, except that top 0 stays 0: with top 2,
    // remove(1) gives top 1.
    if (i > 0 && i >= index) {
      this.top = i - 1;
    } 
    return e;
  }
}
