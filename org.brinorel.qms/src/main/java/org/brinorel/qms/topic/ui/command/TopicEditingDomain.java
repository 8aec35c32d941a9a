package org.brinorel.qms.topic.ui.command;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;

/**
 * The editing domain of a topic: the answers given in the form editors change the topic through
 * commands of its {@link TopicCommandStack}.
 */
public class TopicEditingDomain extends AdapterFactoryEditingDomain {

	/**
	 * @param adapterFactory the factory of the value adapters of the form editors
	 * @param commandStack the stack of the commands
	 */
	public TopicEditingDomain(AdapterFactory adapterFactory, TopicCommandStack commandStack) {
		// The domain runs its commands on this stack, so the topic's dirty state follows that
		// stack.
		super(adapterFactory, commandStack);
	}
}
