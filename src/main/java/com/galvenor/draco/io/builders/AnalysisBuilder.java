/*
 * Reopens a stored analysis on screen. The stored analysis class picks which dialog to build on
 * the given table model, the registrar opens it, the stored settings are applied to it, and the
 * window is then minimized. Fit analyses and ANOVA use separate dialog types, so two variables are
 * kept and at most one is set. A class matching none of the branches opens nothing.
 */
package com.galvenor.draco.io.builders;

import com.galvenor.draco.analysis.RunANOVA;
import com.galvenor.draco.analysis.ui.ANOVADialog;
import com.galvenor.draco.analysis.ui.AnalysisChildDialog;
import com.galvenor.draco.application.ChildFrameRegistrar;
import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.fit.RunLS;
import com.galvenor.draco.fit.RunLSAutocorrelation;
import com.galvenor.draco.fit.RunNLLS;
import com.galvenor.draco.fit.RunTSLS;
import com.galvenor.draco.fit.SimpleMLEFit;
import com.galvenor.draco.fit.ui.FitChildDialog;
import com.galvenor.draco.fit.ui.LeastSquaresFit;
import com.galvenor.draco.fit.ui.NonLinearLSFit;
import com.galvenor.draco.fit.ui.SimpleIterativeFit;
import com.galvenor.draco.fit.ui.TSLeastSquaresFit;
import com.galvenor.draco.io.XMLio.AnalysisLoadStore;

import java.beans.PropertyVetoException;

/**
 * Builds a basic, generic analysis dialog box
 *
 */
public class AnalysisBuilder {

    /**
     * Builds an analysis dialog and populates everything from the fields and relevant data
     * @param al The stored analysis
     * @param cfr The registrar used to open the dialog
     * @param stm The table model the analysis works on
     */
    public static void BuildAnalysis(AnalysisLoadStore al, ChildFrameRegistrar cfr, StatTableModel stm) {
        // Matching uses == on the Class object, so a subclass of a listed analysis class falls
        // through every branch.
        Class analysis_c = al.getAnalysisClass();
        
        FitChildDialog fcd = null;
        AnalysisChildDialog acd = null;
        
        // Plain and autocorrelation least squares both reopen in the same LeastSquaresFit dialog.
        if (analysis_c == RunLS.class
            || analysis_c == RunLSAutocorrelation.class) {
            fcd = (FitChildDialog)cfr.openWindow(new LeastSquaresFit(stm));
        } else if (analysis_c == RunTSLS.class) {
            fcd = (FitChildDialog)cfr.openWindow(new TSLeastSquaresFit(stm));
        } else if (analysis_c == RunNLLS.class) {
            fcd = (FitChildDialog)cfr.openWindow(new NonLinearLSFit(stm));
        } else if (analysis_c == SimpleMLEFit.class) {
            // This dialog is always created in logit regression mode here.
            fcd = (FitChildDialog)cfr.openWindow(new SimpleIterativeFit(stm, SimpleIterativeFit.LOGIT_REGRESSION));
        } else if (analysis_c == RunANOVA.class) {
            acd = (AnalysisChildDialog)cfr.openWindow(new ANOVADialog(stm));
        }

        if (fcd != null) {
            fcd.setAnalysis(al);
            try {
                // If the iconify is vetoed, only the title and stack trace are logged; the dialog
                // stays open with its analysis already set.
                fcd.setIcon(true);
            } catch (PropertyVetoException ex) {
                System.err.println("Can't iconify: " + fcd.getTitle());
                ex.printStackTrace();
            }
        } else if (acd != null) {
            acd.setAnalysis(al);
            try {
                acd.setIcon(true);
            } catch (PropertyVetoException ex) {
                System.err.println("Can't iconify: " + acd.getTitle());
                ex.printStackTrace();
            }
        }
    }

}
