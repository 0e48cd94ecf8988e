package MelvaTor.awt;

import java.util.Observable;
import java.util.Observer;

/**
 * This utility is used to set a timer to delay execution
 *  for a period of time.
 */
public class Timer extends Observable implements Runnable {

  protected boolean repeat;
  protected boolean repeating;
  protected boolean execute;
  protected boolean live;

  /* Time delay in milliseconds */
  protected long delay;

  /* Object sent to observers at end of timeout */
  protected Object alarmObject = null;

  protected transient Thread thread;

  /**
   *  This constructor creates a new timer of one second.
   *   The timer is called until its delay period
   *   expires, and then it calls the update(Observable, Object) every
   *   its subsequent intervals. Call start() after setup to run
   */
  public Timer() {
    this(1000);
  }

  /**
   *  This constructor creates a new timer of the given delay.
   *   The timer is called until its delay period
   *   expires, and then it calls the update(Observable, Object) every
   *   its subsequent intervals. Call start() after setup to run
   */
  public Timer(long d) {
    this(d, false);
  }

  /**
   *  This constructor creates a new repeating timer of the given delay.
   *   If repeat is true, the timer restarts at the end of each call
   *   until stop() is called.
   *   The timer is called until its delay period
   *   expires, and then it calls the update(Observable, Object) every
   *   its subsequent intervals. Call start() after setup to run
   */
  public Timer(long d, boolean r) {
    delay = d;
    repeat = r;
    execute = false;
    live = false;
    thread = new Thread(this);
  }

  /**
   *  This constructor creates a new timer of one second.
   *   The timer is called until its delay period
   *   expires, and then it calls the update(Observable, Object) every
   *   its subsequent intervals. Call start() after setup to run
   * @param	obs		the object call every delay
   */
  public Timer(Observer obs) {
    this(obs, 1000);
  }

  /**
   *  This constructor creates a new timer of the given delay.
   *   The timer is called until its delay period
   *   expires, and then it calls the update(Observable, Object) every
   *   its subsequent intervals. Call start() after setup to run
   * @param	obs		the object to call every delay
   * @param	d		the delay in milliseconds of the timer
   */
  public Timer(Observer obs, long d) {
    this(obs, d, false);
  }

  /**
   *  This constructor creates a new repeating timer of the given delay.
   *   If repeat is true, the timer restarts at the end of each call
   *   until stop() is called.
   *   The timer is called until its delay period
   *   expires, and then it calls the update(Observable, Object) every
   *   its subsequent intervals. Call start() after setup to run
   * @param	obs		the object to call every delay
   * @param	d		the delay in milliseconds of the timer
   * @param	r		true if timer repeats after each timeout
   */
  public Timer(Observer obs, long d, boolean r) {
    this(d, r);
    addObserver(obs);
  }

  /**
   * Sets the repeat delay of the timer.
   * @param	d	time in millisconds
   */
  public void setDelay(long d) {
    delay = d;
  }

  /**
   * Gets the repeat delay of the Timer.
   * @return time in milliseconds
   */
  public long getDelay() {
    return delay;
  }

  /**
   * Sets the repeat flag of the Timer.
   * If true Timer will repeat delay until stop
   * If  false, stops timer after delay and leaves in stopped state
   * @param	f	the setting of the repeat flag
   */
  public void setRepeat(boolean f) {
    repeat = f;
  }

  /**
   * Determines if the Timer is set to reapeat the delay.
   * @return true if Timer is set to repeat
   */
  public boolean isRepeat() {
    return repeat;
  }

  /**
   * Determines if the Timer is enabled or not.
   * @return true if the timer is running; false if stopped
   */
  public boolean isEnabled() {
    return live;
  }

  /**
   * Halt execution of the Timer from continuing until
   *   resume() is called. The Timer thread still remains
   *   alive, but is not "running". pause() does not stop
   *   execution of a delay, only after the delay is done.
   */
  public synchronized void pause() {
    execute = false;
    if (thread.isAlive())
      thread.suspend();
  }

  /**
   * Functions just like start. Meant to be used after pause() is called
   *   to restart a timer. Starts a new Timer thread if the current one
   *   is no longer alive.
   */
  public synchronized void resume() {
    if (!execute) {
      execute = true;
      if (thread.isAlive())
        thread.resume();
      else start();
    }
  }

  /**
   * Kick off execution of Timer.
   */
  public synchronized void start() {
    execute = true;
    live = true;
    if (!thread.isAlive() ||
      thread.isInterrupted()) {
      thread = new Thread(this);
      thread.start();
    } else if (thread.isAlive())
      thread.resume();
  }

  /**
   * Kick off execution of Timer.
   *	Set the delay and start.
   * @param long	d	to set the delay before starting Timer.
   */
  public synchronized void start(long d) {
    setDelay(d);
    start();
  }

  /**
   * Kick off execution of Timer.
   * Sets repeat and start.
   * @param	r	to set the repeat before starting Timer
   */
  public synchronized void start(boolean r) {
    setRepeat(r);
    start();
  }

  /**
   * Kick off execution of Timer.
   *	Set the delay and repeat, and start.
   * @param	d	time in millisconds
   * @param	r	the setting of the repeat flag
   */
  public synchronized void start(long d, boolean r) {
    setDelay(d);
    setRepeat(r);
    start();
  }

  /**
   * Kick off execution of Timer.
   *	Set the alarmOobj and start.
   * @param	alarmObj	object sent to observers at end of timeout
   */
  public synchronized void start(Object alarmObj) {
    setAlarmObject(alarmObj);
    start();
  }

  /**
   * Kick off re-execution of Timer.
   */
  public synchronized void restart() {
    stop();
    start();
  }

  /**
   * Kick off re-execution of Timer.
   *	Set the alarmOobj and start.
   * @param	alarmObj	object sent to observers at end of timeout
   */
  public synchronized void restart(Object alarmObj) {
    stop();
    start(alarmObj);
  }

  /**
   * Stop a Timer.  This will cause the thread to end without notification;
   *  a paused or suspended thread is resumed so that it can end.
   */
  public synchronized void stop() {
    execute = false;
    live = false;
    if (thread.isAlive()) {
      thread.interrupt();
      thread.resume();
    }
  }

  /**
   * The method run is will be executed by the thread when the
   * start method is called.  This simply delays,  notifies any
   * observers, waits and repeats if true
   * The instant start() is called the time delay will start counting, and
   *  pause() will not stop it, but stop() will!
   */
  public void run() {
    if (!execute)
      thread.suspend();
    while (live) {
      do {
        repeating = repeat;
        try {
          Thread.sleep(delay);
          if (execute) {
            setChanged();
            notifyObservers(alarmObject);
          }
        } catch (InterruptedException e) {
          return;
        }
      } while (repeating && live);
      // restarted by an observer: the new thread goes on, this one ends
      if (thread != Thread.currentThread()) return;
      if ((!execute && live) || !repeating)
        thread.suspend();
    }
  }

  /**
   * Sets the object sent to observers at end of timeout.
   * @param	alarmObj	object sent to observers at end of timeout
   */
  public void setAlarmObject(Object alarmObj) {
    alarmObject = alarmObj;
  }

  /**
   * Gets the assigned alarmObject sent to observers at end of timeout
   * @return the object sent to Observers at end of the timeout
   */
  public Object getAlarmObject() {
    return alarmObject;
  }
}
