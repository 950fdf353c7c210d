package com.galvenor.draco.fit;

import com.galvenor.draco.datamodel.StatTableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements LSFit functionality that can supported by a class in an abstract
 * manner.
 *
 */
public abstract class AbstractFit implements LSFit {

    /**
     * A description of the failure (if one fails).
     */
    protected String failure_message = null;

    /**
     * Results to display after the perform function is called.
     */
    protected String results = null;

    /**
     * If the analysis was successful.
     */
    protected boolean success = true;

    /*
     * Messages that are logged which indicate something about the procedure.
     * The actual use of messages is up to the implementor.
     */
    private ArrayList<String> messages = null;
    
    /**
     * The model holding the data used by this fit.
     */
    private StatTableModel model = null;

    /**
     * This contructor stores the given StatTableModel as the model of this fit.
     * @param model Model to set.
     */
    protected AbstractFit(StatTableModel model) {
        // setModel is overridable, so an override runs here before the subclass's own fields are
        // initialized.
        setModel(model);
    }

    /**
     * Sets the StatTableModel used by this fit.  The reference is stored as given.
     *
     * @param model Model to set to.
     */
    protected void setModel(StatTableModel model) {
        this.model = model;
    }

    /**
     * Adds a message for logging.  These messages can later be retieves by
     * getMessages().
     *
     * @param message Message to add.
     */
    protected void addMessage(String message) {
        // The list is created on the first message only, so getMessages returns null, not an empty
        // list, until something is logged.
        if (messages == null) {
            messages = new ArrayList<String>();
        }

        messages.add(message);
    }

    /**
     * Returns all messages reported during the analysis.  If no messages were
     * reported then null will be retuned.
     *
     * @return List of messages.
     */
    public List<String> getMessages() {
        // Returns the live list, so callers that change it change this fit's log; null when no
        // message was added.
        return messages;
    }

    /**
     * Returns the model used to create this object.
     *
     * @return The model used for the fit.
     */
    public StatTableModel getModel() {
        return model;
    }

    /**
     * Indicates the overall success of this fit.
     *
     * @return True if the fit was successful, false otherwise.
     */
    public boolean isSuccessful() {
        // success starts as true, so a fit reports success unless a subclass sets it to false.
        return success;
    }

}
