package org.brinorel.qms.topic.ui.command;

import org.eclipse.emf.common.command.BasicCommandStack;

/**
 * The commands that changed the answers of a topic; the topic is dirty when it has commands not
 * yet saved.
 */
public class TopicCommandStack extends BasicCommandStack {
}
