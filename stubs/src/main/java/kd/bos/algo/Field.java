/* Stand-in of the host platform: a field of a data set. */
package kd.bos.algo;

public class Field {
    private final String name;

    public Field(String name, DataType type) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
