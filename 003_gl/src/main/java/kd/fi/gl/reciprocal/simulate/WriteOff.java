package kd.fi.gl.reciprocal.simulate;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.fi.gl.enums.writeoff.WriteOffField;
import kd.fi.gl.reciprocal.ReciprocalScheme;

/**
 * Reciprocal write-off: the simulated write-off and aging of schemes, and the automatic write-off.
 */
public interface WriteOff {

    DataSet schemeSimulateWriteOff(List<ReciprocalScheme> schemes, List<WriteOffField> groupFields, List<WriteOffField> sumFields, List<String> flexFields);

    /**
     * The detail and summary variants take only the schemes; the first also takes the grouping,
     * summing and flex fields.
     */
    DataSet schemeSimulateWriteOffDetail(List<ReciprocalScheme> schemes);

    DataSet schemeSimulateWriteOffSummary(List<ReciprocalScheme> schemes);

    void schemeAutoWriteOff(ReciprocalScheme scheme);
}
