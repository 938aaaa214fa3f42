/* Stand-in of the host platform: builds a data set row by row. */
package kd.bos.algo;

import java.util.ArrayList;

public class DataSetBuilder {
    private final DataSet dataSet;

    DataSetBuilder(RowMeta meta) {
        dataSet = new DataSet(meta, new ArrayList<>());
    }

    public DataSetBuilder append(Object[] values) {
        dataSet.rows.add(values);
        return this;
    }

    public DataSet build() {
        return dataSet;
    }
}
