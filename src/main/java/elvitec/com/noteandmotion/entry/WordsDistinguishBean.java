/*
 * Holds a nested result as plain objects filled through setters on default-constructed instances.
 * The outer bean carries an instanceId and a ResultBean, which wraps one TextSegmentResultBean
 * holding a selected index and a list of CandidatesBean, each with a label, two scores and an
 * untyped children value. Reaching the candidates takes
 * getResult().getTextSegmentResult().getCandidates(), and any step returns null if its field was
 * never set.
 */
package elvitec.com.noteandmotion.entry;

import java.util.List;

public class WordsDistinguishBean {

    private ResultBean result;
    private String instanceId;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public static class ResultBean {

        private TextSegmentResultBean textSegmentResult;

        public TextSegmentResultBean getTextSegmentResult() {
            return textSegmentResult;
        }

        public void setTextSegmentResult(TextSegmentResultBean textSegmentResult) {
            this.textSegmentResult = textSegmentResult;
        }

        public static class TextSegmentResultBean {

            /**
             * Reads as 0 when never set; nothing here checks it against the size of candidates.
             */
            private int selectedCandidateIdx;
            private List<CandidatesBean> candidates;

            public int getSelectedCandidateIdx() {
                return selectedCandidateIdx;
            }

            public void setSelectedCandidateIdx(int selectedCandidateIdx) {
                this.selectedCandidateIdx = selectedCandidateIdx;
            }

            public List<CandidatesBean> getCandidates() {
                return candidates;
            }

            public void setCandidates(List<CandidatesBean> candidates) {
                this.candidates = candidates;
            }

            public static class CandidatesBean {

                private String label;
                /**
                 * Kept as an int while resemblanceScore is a double, so this score holds whole
                 * numbers only.
                 */
                private int normalizedScore;
                private double resemblanceScore;
                /**
                 * Typed as Object, so any value may be stored here and a caller must check its
                 * runtime type before casting.
                 */
                private Object children;

                public String getLabel() {
                    return label;
                }

                public void setLabel(String label) {
                    this.label = label;
                }

                public int getNormalizedScore() {
                    return normalizedScore;
                }

                public void setNormalizedScore(int normalizedScore) {
                    this.normalizedScore = normalizedScore;
                }

                public double getResemblanceScore() {
                    return resemblanceScore;
                }

                public void setResemblanceScore(double resemblanceScore) {
                    this.resemblanceScore = resemblanceScore;
                }

                public Object getChildren() {
                    return children;
                }

                public void setChildren(Object children) {
                    this.children = children;
                }
            }
        }
    }
}
