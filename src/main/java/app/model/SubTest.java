/*
 * Tracks one test's lifecycle: toRun selects it, start marks it started, and finished closes it.
 * isReady is true only for a selected test that is neither started nor finished. reset clears the
 * progress flags, and nothing in this class sets finished.
 */
package app.model;

public final class SubTest {
    public boolean toRun = false;
    public boolean started = false;
    public boolean finished = false;
    /**
     * Wall-clock milliseconds taken in start; reset leaves this value unchanged.
     */
    public long startTime = 0;

    public final boolean isReady() {
        return !this.finished && !this.started && this.toRun;
    }

    public final void reset(boolean toRun) {
        this.started = false;
        this.finished = false;
        this.toRun = toRun;
    }

    public final void start() {
        this.started = true;
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public final String toString() {
        StringBuilder toReturn = new StringBuilder();
        toReturn.append( "SubTest{");
        toReturn.append( "toRun=" ).append( this.toRun ).append( ", " ).append( "started=" ).append( this.started ).append( ", " )
                .append( "finished=" ).append( this.finished ).append( '}' );
        return toReturn.toString();
    }
}
