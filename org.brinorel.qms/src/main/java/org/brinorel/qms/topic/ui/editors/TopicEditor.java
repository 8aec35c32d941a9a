package org.brinorel.qms.topic.ui.editors;

import org.eclipse.ui.part.EditorPart;

/**
 * An editor of a topic, whose pages show the topic's questions, its demographic record and its
 * reason for assessment.
 */
public abstract class TopicEditor extends EditorPart {
}
