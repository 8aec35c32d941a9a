/*
 * Loads and creates the EMF documents (topic, skip, edit, measure and data model) behind a
 * project's topics and models. A topic lookup first consults the current project: a core topic is
 * read from the project's artifact files and then extended in place with any same-named workspace
 * topic, and other topics come from a WorkspaceResourceManager under the fixed application name.
 * Every artifact path is the SessionUtils project artifacts URL joined directly to the entry's
 * location string. Every load goes through load(), which logs I/O failures instead of throwing.
 * The create methods build skeleton documents only for files that do not exist yet.
 */
package org.brinorel.cart;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.DatamodelFactory;
import org.brinorel.qms.datamodel.util.DatamodelResourceFactoryImpl;
import org.brinorel.qms.edit.EditFactory;
import org.brinorel.qms.edit.util.EditResourceFactoryImpl;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.measure.MeasureFactory;
import org.brinorel.qms.measure.util.MeasureResourceFactoryImpl;
import org.brinorel.qms.module.util.TopicModelUtil;
import org.brinorel.qms.project.Edit;
import org.brinorel.qms.project.Measure;
import org.brinorel.qms.project.Model;
import org.brinorel.qms.project.Project;
import org.brinorel.qms.project.Skip;
import org.brinorel.qms.project.TimePeriod;
import org.brinorel.qms.project.Topic;
import org.brinorel.qms.resource.manager.IResourceManager;
import org.brinorel.qms.resource.manager.QMSProjectResources;
import org.brinorel.qms.resource.manager.WorkspaceResourceManager;
import org.brinorel.qms.skip.SkipFactory;
import org.brinorel.qms.skip.util.SkipResourceFactoryImpl;
import org.brinorel.qms.topic.Rule;
import org.brinorel.qms.topic.TopicFactory;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.topic.util.TopicResourceFactoryImpl;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.ProjectUtils;
import org.brinorel.qms.util.SessionUtils;

public class PluginResourceManager implements IResourceManager {

    /**
     * Set by setProject and read only when building the failure log messages; it plays no part in
     * locating files.
     */
    private String applicationName = null;

    /**
     * Returns the resources for the topic that ProjectUtils matches by name and date range in the
     * current project, or a workspace result when no core topic applies.
     */
    public QMSProjectResources loadTopicResources(String topicName, Date startDate, Date endDate) throws Exception {
        QMSProjectResources pr = new QMSProjectResources();

        org.brinorel.qms.project.Topic pluginProjectTopic = ProjectUtils.findTopicInProjectByDate(ProjectUtils.getCurrentProject(), topicName,
                startDate, endDate);
        // With no project topic the workspace is the only source, and a null result or one without
        // a topic is logged with the app name and dates and then thrown. After this check pr
        // always holds a topic.
        if (pluginProjectTopic == null) {
            // get topic from workspace
            pr = loadWorkspaceResources(topicName, startDate, endDate);
            
            //If failed to load the topic from the workspace then exit
            if (pr == null || ((pr != null) && pr.getTopic() == null)) {
                LogUtils.log(MessageFormat
                        .format(
                                "Failed to load requested Topic from Project.  Appname: {0} Topic: {1} start date: {2} end date: {3}.",
                                applicationName, topicName, startDate, endDate), this.getClass().getName()); //$NON-NLS-1$
                throw new Exception("Failed to load requested Topic from Project");
            }
        }
        try {

            // Core path: the topic document, plus any skip, edit and measure the project entry
            // declares, is loaded from the artifact files into the fresh pr. Parts the entry lacks
            // stay unset.
            if (pluginProjectTopic != null && pluginProjectTopic.isCore() == true) { // create
                                                                                     // topic
                                                                                     // from
                                                                                     // core
                                                                                     // artifacts

                pr.setTopic(loadTopic(pluginProjectTopic));
                if (pluginProjectTopic.getSkip() != null)
                    pr.setSkip(loadSkip(pluginProjectTopic.getSkip()));
                if (pluginProjectTopic.getEdit() != null)
                    pr.setEdit(loadEdit(pluginProjectTopic.getEdit()));
                if (pluginProjectTopic.getMeasure() != null)
                    pr.setMeasure(loadMeasure(pluginProjectTopic.getMeasure()));

                // check extension for custom questions
                QMSProjectResources workspaceResources = null;
                // The workspace lookup is optional here, so any exception is ignored and the core
                // topic still loads when the workspace has nothing for this topic.
                try {
                    workspaceResources = loadWorkspaceResources(topicName, startDate, endDate);
                } catch (Exception ignore) {
                }
                // Appends the workspace topic's extra categories, questions and rules to the core
                // topic in place, so pr is returned holding the combined topic.
                if (workspaceResources != null && workspaceResources.getTopic() != null) {

                    mergeWorkspaceTopicWithCoreTopic(workspaceResources.getTopic(), pr.getTopic());
                }

            } else if (pr != null && ((pr == null) || (pr.getTopic() != null))) { // workspace
                                                                                  // topic
                return pr;
            } else {
                // Reached when the project topic exists but is not core and pr has no topic; the
                // workspace result is returned directly.
                return loadWorkspaceResources(topicName, startDate, endDate);
            }
        } catch (Exception e) {
            throw e;
        }
        // Only the core branch gets here; the other branches return earlier.
        return pr;
    }

    /**
     * Matches models by case-insensitive name; with no match, an empty QMSProjectResources is
     * returned rather than an exception. With two matches such as "Heart" and "HEART", the later
     * model replaces the earlier one, but an edit or skip from the earlier one stays when the
     * later one lacks it.
     */
    public QMSProjectResources loadModelResources(String modelName) throws Exception {
        QMSProjectResources pr = new QMSProjectResources();

        Project pluginProject = ProjectUtils.getCurrentProject();
        // If failed to load Project from directory then exit
        if (pluginProject == null) {
            // A missing project is logged with an empty source id and then raised, so no partial
            // result is returned.
            LogUtils.log("Failed to load Project.  Appname: " + applicationName, "");
            throw new Exception("Failed to load Project");
        }
        List<Model> modelList = pluginProject.getModel();
        for (Model projectModel : modelList) {
            if (projectModel.getName().equalsIgnoreCase(modelName)) {
                pr.setModel(loadModel(projectModel));
                if (projectModel.getEdit() != null) {
                    pr.setEdit(loadEdit(projectModel.getEdit()));
                }
                if (projectModel.getSkip() != null)
                    pr.setSkip(loadSkip(projectModel.getSkip()));
            }
        }
        return pr;
    }

    /**
     * The URI is the artifacts URL and the location concatenated with no separator added. For
     * example, "/data/artifacts/" plus "measures/m.xml" gives "/data/artifacts/measures/m.xml", so
     * one of the two parts must supply the slash. The cast assumes that the first content object
     * is the measure DocumentRoot.
     */
    private org.brinorel.qms.measure.Measures loadMeasure(Measure projectMeasure){
        StringBuilder sb = new StringBuilder();
        URI uri = URI.createFileURI(sb.append(SessionUtils.getProjectArtifactsURL()).append(projectMeasure.getLocation())
                .toString());
        sb.delete(0, sb.length());
        Resource resource = new MeasureResourceFactoryImpl().createResource(uri);
        resource = load(resource);
        org.brinorel.qms.measure.Measures returnVal = ((org.brinorel.qms.measure.DocumentRoot) resource.getContents().get(0))
                .getTopic();
        return returnVal;
    }

    /**
     * Same path rule and first-content cast as loadMeasure, returning the skip document's topic.
     */
    private org.brinorel.qms.skip.Topic loadSkip(Skip projectSkip) {
        StringBuilder sb = new StringBuilder();
        URI uri = URI.createFileURI(sb.append(SessionUtils.getProjectArtifactsURL()).append(projectSkip.getLocation())
                .toString());
        sb.delete(0, sb.length());
        Resource resource = new SkipResourceFactoryImpl().createResource(uri);
        resource = load(resource);
        org.brinorel.qms.skip.Topic returnVal = ((org.brinorel.qms.skip.DocumentRoot) resource.getContents().get(0)).getTopic();
        return returnVal;
    }

    /**
     * Same path rule and first-content cast as loadMeasure, returning the edit document's topic.
     */
    private org.brinorel.qms.edit.Topic loadEdit(Edit projectEdit) {
        StringBuilder sb = new StringBuilder();
        URI uri = URI.createFileURI(sb.append(SessionUtils.getProjectArtifactsURL()).append(projectEdit.getLocation())
                .toString());
        sb.delete(0, sb.length());
        Resource resource = new EditResourceFactoryImpl().createResource(uri);
        resource = load(resource);
        org.brinorel.qms.edit.Topic returnVal = ((org.brinorel.qms.edit.DocumentRoot) resource.getContents().get(0)).getTopic();
        return returnVal;
    }

    /**
     * Same path rule and first-content cast as loadMeasure, returning the topic document's topic;
     * loadTopicResources uses it for core topics.
     */
    private org.brinorel.qms.topic.Topic loadTopic(Topic projectTopic) {
        StringBuilder sb = new StringBuilder();
        URI uri = URI.createFileURI(sb.append(SessionUtils.getProjectArtifactsURL()).append(projectTopic.getLocation())
                .toString());
        sb.delete(0, sb.length());
        Resource resource = new TopicResourceFactoryImpl().createResource(uri);
        resource = load(resource);
        org.brinorel.qms.topic.Topic returnVal = ((org.brinorel.qms.topic.DocumentRoot) resource.getContents().get(0))
                .getTopic();
        return returnVal;
    }

    /**
     * Public counterpart of the other loaders, used by loadModelResources; it returns the
     * DocumentRoot's model instead of a topic.
     */
    public org.brinorel.qms.datamodel.Model loadModel(Model projectModel) {
        StringBuilder sb = new StringBuilder();
        URI uri = URI.createFileURI(sb.append(SessionUtils.getProjectArtifactsURL()).append(projectModel.getLocation())
                .toString());
        sb.delete(0, sb.length());
        Resource resource = new DatamodelResourceFactoryImpl().createResource(uri);
        resource = load(resource);
        sb.delete(0, sb.length());
        org.brinorel.qms.datamodel.Model returnVal = ((org.brinorel.qms.datamodel.DocumentRoot) resource.getContents().get(0))
                .getModel();
        return returnVal;
    }

    /**
     * Loads with empty options. An IOException, such as one caused by a missing file, is logged
     * with the resource's device path and swallowed, and the same resource is returned, so callers
     * carry on with whatever contents it holds.
     */
    private Resource load(Resource resource) {
        try {
            resource.load(Collections.EMPTY_MAP);
        } catch (IOException e) {
            // If created a resource for a non-existent file,
            // resource.load() throws an exception. It is ok,
            // the failure is only logged.
            LogUtils.log(
                    MessageFormat.format("Unable to load resource: {0}.", resource.getURI().devicePath()),
                    this.getClass().getName(), e);
        }
        return resource;
    }

    /**
     * Builds topic, edit, measure and skip skeletons in one ResourceSet. Each builder adds a
     * resource only when its file is absent, so the save loop writes only new files and leaves
     * existing ones untouched. Any failure goes to ExceptionHandler, and resources after the
     * failing one are not saved.
     */
    public void createTopicResources(Topic projectTopic) {
        ResourceSet rs = new ResourceSetImpl();
        createTopicResource(rs, projectTopic);
        createEditResource(rs, projectTopic);
        createMeasureResource(rs, projectTopic);
        createSkipResource(rs, projectTopic);
        try {
            List<Resource> resources = rs.getResources();
            for (Resource r : resources) {
                r.save(null);
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e, true);
        }
    }

    /**
     * The model document is written immediately by createModelResource, outside rs, before the
     * edit and skip skeletons are built. An IOException there skips both of them and is passed to
     * ExceptionHandler.
     */
    public void createModelResources(Model projectModel) {
        try {
            ResourceSet rs = new ResourceSetImpl();
            createModelResource(projectModel);
            createEditResource(rs, projectModel);
            createSkipResource(rs, projectModel);
            List<Resource> resources = rs.getResources();
            for (Resource r : resources) {
                r.save(null);
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e, true);
        }
    }

    /**
     * The version comes from the topic's container, which must be a TimePeriod with a non-null
     * version; otherwise the cast or toString throws.
     */
    private void createTopicResource(ResourceSet rs, Topic projectTopic) {
        File f = getLocationRelative(projectTopic.getLocation());
        if (!f.exists()) {
            URI uri = URI.createFileURI(f.toString());
            Resource resource = rs.createResource(uri);
            org.brinorel.qms.topic.DocumentRoot root = TopicFactory.eINSTANCE
                    .createDocumentRoot();
            resource.getContents().add(root);
            org.brinorel.qms.topic.Topic t = TopicFactory.eINSTANCE.createTopic();
            root.setTopic(t);
            t.setName(projectTopic.getName());
            t.setVersion(((TimePeriod) projectTopic.eContainer()).getVersion().toString());
        }
    }

    /**
     * Unlike the other builders, this one saves its resource at once with empty options instead of
     * leaving it to the caller's save loop; nothing happens when the file already exists.
     */
    private void createModelResource(Model projectModel) throws IOException {
        File f = getLocationRelative(projectModel.getLocation());
        if (!f.exists()) {
            URI uri = URI.createFileURI(f.toString());
            Resource resource = new DatamodelResourceFactoryImpl().createResource(uri);
            org.brinorel.qms.datamodel.DocumentRoot root = DatamodelFactory.eINSTANCE
                    .createDocumentRoot();
            org.brinorel.qms.datamodel.Model m = DatamodelFactory.eINSTANCE.createModel();
            root.setModel(m);
            resource.getContents().add(root.getModel());
            m.setName(projectModel.getName());
            resource.save(Collections.EMPTY_MAP);
        }
    }

    /**
     * Skips topics without an edit entry. The edit skeleton carries the topic name as its code and
     * the TimePeriod version.
     */
    private void createEditResource(ResourceSet rs, Topic projectTopic) {
        Edit edit = projectTopic.getEdit();
        if (edit == null) {
            return;
        }
        File f = getLocationRelative(edit.getLocation());
        if (!f.exists()) {
            URI uri = URI.createFileURI(f.toString());
            Resource resource = rs.createResource(uri);
            org.brinorel.qms.edit.DocumentRoot root = EditFactory.eINSTANCE
                    .createDocumentRoot();
            resource.getContents().add(root);
            org.brinorel.qms.edit.Topic t = EditFactory.eINSTANCE.createTopic();
            root.setTopic(t);
            t.setCode(projectTopic.getName());
            t.setVersion(((TimePeriod) projectTopic.eContainer()).getVersion().toString());
        }
    }

    /**
     * Model variant: the skeleton gets only the model name as its code, and no version is set.
     */
    private void createEditResource(ResourceSet rs, Model projectModel) {
        Edit edit = projectModel.getEdit();
        if (edit == null) {
            return;
        }
        File f = getLocationRelative(edit.getLocation());
        if (!f.exists()) {
            URI uri = URI.createFileURI(f.toString());
            Resource resource = rs.createResource(uri);
            org.brinorel.qms.edit.DocumentRoot root = EditFactory.eINSTANCE
                    .createDocumentRoot();
            resource.getContents().add(root);
            org.brinorel.qms.edit.Topic t = EditFactory.eINSTANCE.createTopic();
            root.setTopic(t);
            t.setCode(projectModel.getName());
        }
    }

    /**
     * Skips topics without a measure entry; the Measures object goes into the root's topic slot
     * and carries the topic name as code and the TimePeriod version.
     */
    private void createMeasureResource(ResourceSet rs, Topic projectTopic) {
        Measure measure = projectTopic.getMeasure();
        if (measure == null) {
            return;
        }
        File f = getLocationRelative(measure.getLocation());
        if (!f.exists()) {
            URI uri = URI.createFileURI(f.toString());
            Resource resource = rs.createResource(uri);
            org.brinorel.qms.measure.DocumentRoot root = MeasureFactory.eINSTANCE
                    .createDocumentRoot();
            resource.getContents().add(root);
            org.brinorel.qms.measure.Measures t = MeasureFactory.eINSTANCE.createMeasures();
            root.setTopic(t);
            t.setCode(projectTopic.getName());
            t.setVersion(((TimePeriod) projectTopic.eContainer()).getVersion().toString());
        }
    }

    /**
     * Skips topics without a skip entry; the skeleton carries the topic name as code and the
     * TimePeriod version.
     */
    private void createSkipResource(ResourceSet rs, Topic projectTopic) {
        Skip skip = projectTopic.getSkip();
        if (skip == null) {
            return;
        }
        File f = getLocationRelative(skip.getLocation());
        if (!f.exists()) {
            URI uri = URI.createFileURI(f.toString());
            Resource resource = rs.createResource(uri);
            org.brinorel.qms.skip.DocumentRoot root = SkipFactory.eINSTANCE
                    .createDocumentRoot();
            resource.getContents().add(root);
            org.brinorel.qms.skip.Topic t = SkipFactory.eINSTANCE.createTopic();
            root.setTopic(t);
            t.setCode(projectTopic.getName());
            t.setVersion(((TimePeriod) projectTopic.eContainer()).getVersion().toString());
        }
    }

    /**
     * Model variant of the skip skeleton: it sets only the code, with no version.
     */
    private void createSkipResource(ResourceSet rs, Model projectModel) {
        Skip skip = projectModel.getSkip();
        if (skip == null) {
            return;
        }
        File f = getLocationRelative(skip.getLocation());
        if (!f.exists()) {
            URI uri = URI.createFileURI(f.toString());
            Resource resource = rs.createResource(uri);
            org.brinorel.qms.skip.DocumentRoot root = SkipFactory.eINSTANCE
                    .createDocumentRoot();
            resource.getContents().add(root);
            org.brinorel.qms.skip.Topic t = SkipFactory.eINSTANCE.createTopic();
            root.setTopic(t);
            t.setCode(projectModel.getName());
        }
    }

    /**
     * Uses the same plain concatenation as the loaders, so the existence checks and created URIs
     * point at the paths the loaders later read.
     */
    private File getLocationRelative(String location) {
        return new File(SessionUtils.getProjectArtifactsURL() + location);
    }

    /**
     * Stores the name only for log messages; workspace lookups always use CARTPlugin.appName()
     * instead.
     */
    public void setProject(String name) {
        applicationName = name;
    }

    /**
     * No-op: this manager holds no loaded state between calls, so there is nothing to release.
     */
    public void unloadModelResources(String modelName) {

    }

    /**
     * No-op for the same reason as unloadModelResources.
     */
    public void unloadTopicResources(String topicName, Date startDate, Date endDate) {

    }

    /**
     * get topic from workspace
     * 
     * @param topicName
     * @param startDate
     * @param endDate
     * @return
     * @throws Exception
     */
    private QMSProjectResources loadWorkspaceResources(String topicName, Date startDate, Date endDate) throws Exception {
        // A new WorkspaceResourceManager is created on every call and always pointed at "jRaven",
        // whatever setProject stored. Its exceptions reach the caller.
        WorkspaceResourceManager workspaceResourceManager = new WorkspaceResourceManager();
        workspaceResourceManager.setProject(CARTPlugin.appName());// fixed
                                                                 // project
                                                                 // name for
                                                                 // CARTPlugin
        QMSProjectResources workspaceResources = workspaceResourceManager.loadTopicResources(topicName, startDate,
                endDate);
        return workspaceResources;
    }

    /**
     * merge workspace topic with core topic
     * 
     * @param workspaceTopic
     * @param coreTopic
     */
    private static void mergeWorkspaceTopicWithCoreTopic(org.brinorel.qms.topic.Topic workspaceTopic, org.brinorel.qms.topic.Topic coreTopic) {
        // Does nothing if either topic is null. Otherwise core entries always win: workspace items
        // are added only where the core topic has nothing of the same description or name.
        if (workspaceTopic == null || coreTopic == null) {
            return;
        }
        // first block is for questions
        List<Category> workspaceCategories = workspaceTopic.getCategory();
        List<Category> categoriesToBeAdded = new ArrayList<Category>();
        // Categories are matched by description and questions by name. If core "Vitals" holds
        // questions A and B, and the workspace has "Vitals" with B and C plus "Extra" with D, then
        // core "Vitals" gains C, "Extra" is appended whole, and core B is kept.
        for (Category workspaceCategory : workspaceCategories) {
            Category coreCategory = DataModelUtil.getCategory(coreTopic, workspaceCategory.getDescription());
            if (coreCategory != null) {
                List<org.brinorel.qms.datamodel.Question> workspaceQuestions = workspaceCategory.getQuestion();
                List<org.brinorel.qms.datamodel.Question> questionsToBeAdded = new ArrayList<org.brinorel.qms.datamodel.Question>();
                for (org.brinorel.qms.datamodel.Question workspaceQuestion : workspaceQuestions) {
                    org.brinorel.qms.datamodel.Question coreQuestion = DataModelUtil.getQuestion(coreCategory,
                            workspaceQuestion.getName());
                    if (coreQuestion == null)
                        questionsToBeAdded.add(workspaceQuestion);
                }
                // Additions are collected and applied after the inner loop, so lookups run against
                // the core category as it was. Two workspace questions both named C are therefore
                // both appended.
                if (!questionsToBeAdded.isEmpty()) {
                    coreCategory.getQuestion().addAll(questionsToBeAdded);
                }
                // move to next category
                continue;
            }
            // topic does not contain the category, add to category list
            categoriesToBeAdded.add(workspaceCategory);
        }
        // Unmatched categories are appended after the loop, so later description lookups in this
        // loop never see them.
        if (!categoriesToBeAdded.isEmpty()) {
            coreTopic.getCategory().addAll(categoriesToBeAdded);
        }

        // second block is for rules
        List<Rule> workspaceRules = workspaceTopic.getRule();
        List<Rule> rulesToBeAdded = new ArrayList<Rule>();
        // A workspace rule whose name TopicModelUtil.hasRule finds in the core topic is dropped,
        // keeping the core rule; all others are appended after the loop, in workspace order.
        for (Rule workspaceRule : workspaceRules) {
            boolean addToRuleList = true;
            // get rule with same name
            boolean hasRuleInCoreTopic = TopicModelUtil.hasRule(coreTopic, workspaceRule.getName());
            if (hasRuleInCoreTopic) {
                // user defined rule has same name as core rule
                addToRuleList = false;
            }
            if (!addToRuleList)
                continue;
            // add rule to the list to be added
            rulesToBeAdded.add(workspaceRule);
        }
        if (!rulesToBeAdded.isEmpty()) {
            coreTopic.getRule().addAll(rulesToBeAdded);
        }
    }
}
