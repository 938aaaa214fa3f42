/* Stand-in of the host platform: the scope of data sets; they hold nothing to release. */
package kd.bos.algo;

public class AlgoContext implements AutoCloseable {
    @Override
    public void close() {
    }
}
