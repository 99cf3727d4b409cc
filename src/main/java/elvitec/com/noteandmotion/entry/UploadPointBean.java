/*
 * Builds a nested tree of plain value objects. The outer bean holds an application key, an hmac
 * string and a TextInputBean. That bean holds one TextParameterBean of three strings and a list of
 * InputUnitsBean, each with a type string and a list of ComponentsBean carrying x and y string
 * lists. Each level is filled through its constructor, so a tree is assembled from the leaves up,
 * with components created before the unit that lists them. No value is validated or computed here;
 * the hmac is kept exactly as passed.
 */
package elvitec.com.noteandmotion.entry;

import java.util.ArrayList;
import java.util.List;

public class UploadPointBean {

    private String applicationKey;
    private String hmac;
    private TextInputBean textInput;

    /**
     * Stores all three references as given, with no copy or null check; a null textInput stays
     * null until setTextInput replaces it.
     */
    public UploadPointBean(String applicationKey, String hmac, TextInputBean textInput) {
        this.applicationKey = applicationKey;
        this.hmac = hmac;
        this.textInput = textInput;
    }

    public String getApplicationKey() {
        return applicationKey;
    }

    public void setApplicationKey(String applicationKey) {
        this.applicationKey = applicationKey;
    }

    public String getHmac() {
        return hmac;
    }

    public void setHmac(String hmac) {
        this.hmac = hmac;
    }

    public TextInputBean getTextInput() {
        return textInput;
    }

    public void setTextInput(TextInputBean textInput) {
        this.textInput = textInput;
    }

    public static class TextInputBean {

        private TextParameterBean textParameter;
        /**
         * The constructor keeps the caller's list itself, so units added to that list afterwards
         * also appear in this bean.
         */
        private List<InputUnitsBean> inputUnits;

        public TextInputBean(TextParameterBean textParameter, List<InputUnitsBean> inputUnits) {
            this.textParameter = textParameter;
            this.inputUnits = inputUnits;
        }

        public TextParameterBean getTextParameter() {
            return textParameter;
        }

        public void setTextParameter(TextParameterBean textParameter) {
            this.textParameter = textParameter;
        }

        public List<InputUnitsBean> getInputUnits() {
            return inputUnits;
        }

        public void setInputUnits(List<InputUnitsBean> inputUnits) {
            this.inputUnits = inputUnits;
        }

        public static class TextParameterBean {

            private String textInputMode;
            private String language;
            private String resultDetail;

            public TextParameterBean(String textInputMode, String language, String resultDetail) {
                this.textInputMode = textInputMode;
                this.language = language;
                this.resultDetail = resultDetail;
            }

            public String getTextInputMode() {
                return textInputMode;
            }

            public void setTextInputMode(String textInputMode) {
                this.textInputMode = textInputMode;
            }

            public String getLanguage() {
                return language;
            }

            public void setLanguage(String language) {
                this.language = language;
            }

            public String getResultDetail() {
                return resultDetail;
            }

            public void setResultDetail(String resultDetail) {
                this.resultDetail = resultDetail;
            }
        }

        public static class InputUnitsBean {

            private String textInputType;
            private List<ComponentsBean> components;

            public InputUnitsBean(String textInputType, List<ComponentsBean> components) {
                this.textInputType = textInputType;
                this.components = components;
            }

            public String getTextInputType() {
                return textInputType;
            }

            public void setTextInputType(String textInputType) {
                this.textInputType = textInputType;
            }

            public List<ComponentsBean> getComponents() {
                return components;
            }

            public void setComponents(List<ComponentsBean> components) {
                this.components = components;
            }

            public static class ComponentsBean {

                private String type;
                /**
                 * x and y are two separate lists, and nothing here checks that their lengths
                 * match.
                 */
                private List<String> x;
                private List<String> y;

                /**
                 * Copies x and y into new ArrayLists, so later edits to the caller's lists do not
                 * reach this component; passing null for either throws NullPointerException from
                 * the ArrayList constructor. For example, an x of ["1","2"] becomes an independent
                 * two-element list.
                 */
                public ComponentsBean(String type, List<String> x, List<String> y) {
                    this.type = type;
                    this.x = new ArrayList<>(x);
                    this.y = new ArrayList<>(y);
                }

                public String getType() {
                    return type;
                }

                public void setType(String type) {
                    this.type = type;
                }

                /**
                 * Returns the stored list itself, so changes made through it alter this component.
                 */
                public List<String> getX() {
                    return x;
                }

                /**
                 * Unlike the constructor, this setter keeps the given list rather than a copy.
                 */
                public void setX(List<String> x) {
                    this.x = x;
                }

                public List<String> getY() {
                    return y;
                }

                public void setY(List<String> y) {
                    this.y = y;
                }
            }
        }
    }
}
