/* Stand-in of the host platform: a field's data type. */
package kd.bos.algo;

public enum DataType {
    LongType
}
