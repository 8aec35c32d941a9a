package com.eldano.jraven.commons.impl;

import com.eldano.jraven.topic.IReasonForAssessmentCalculator;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.edit.provider.Disposable;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.qms.datamodel.DocumentRoot;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.datamodel.util.DatamodelResourceFactoryImpl;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.SessionUtils;

/**
 * AbstractReasonForAssessmentAdapter.java
 * <p>
 * This is an abstract class that will load the reason for
 * assessment models.
 *
 * This is an abstract class.
 *
 */
public abstract class AbstractReasonForAssessmentAdapter extends Disposable
{

    private static final long serialVersionUID = -7398291349472429242L;


    /**
     * A calculator object used to analyze an assessment.
     */
    protected IReasonForAssessmentCalculator rfac = null;


    /**
     * Obtains a model type from a project.
     *
     * @param topic The current topic being evaluated.
     * @return The model representing the reason for assessment form.
     */
    protected abstract Model getAssessmentWizardModel(final Topic topic);


    /**
     * Convenience routine for loading a model resource.
     *
     * @param projModel The project model of interest.
     * @return The reason for assessment model, or null if no project model was given.
     */
    protected final Model getAssessmentWizardModel(final org.brinorel.qms.project.Model projModel) {
        Model rfaModel = null;
        if (projModel != null) {
            // The artifact location is appended directly to the project artifacts URL, so it must
            // already carry any separator the URL needs.
            final URI uri = URI.createFileURI(SessionUtils.getProjectArtifactsURL() + projModel.getLocation());
            final Resource resource = new DatamodelResourceFactoryImpl().createResource(uri);
            try {
                resource.load(Collections.EMPTY_MAP);
            } catch (final IOException e) {
                LogUtils.log(MessageFormat.format("Unable to load resource: {0}.", resource.getURI().devicePath()), this.getClass().getSimpleName(), e);
            }
            // The resource is expected to have a DocumentRoot as its first content. If the load
            // failed and the contents are empty, get(0) throws instead of returning null.
            rfaModel = ((DocumentRoot) resource.getContents().get(0)).getModel();
        }
        return rfaModel;
    }

}
