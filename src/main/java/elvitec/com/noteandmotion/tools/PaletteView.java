package elvitec.com.noteandmotion.tools;

/**
 * Drawing surface events; the app draws on SignatureView and only its callback type is used.
 */
public class PaletteView {

    public interface Callback {
        /**
         * Takes no arguments, so the listener has to read the undo and redo state itself.
         */
        void onUndoRedoStatusChanged();
    }
}
