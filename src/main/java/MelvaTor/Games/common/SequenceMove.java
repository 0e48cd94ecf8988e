package MelvaTor.Games.common;

/**
 * A move that a Sequence keeps, runs (forward or back) and resets.
 */
public interface SequenceMove extends Runnable {

    // move status: 0 = reset, 1 = running, 3 = done
    public int getStatus();

    public void setAnimate(boolean animate);

    public boolean reset();

    public void run();
}
