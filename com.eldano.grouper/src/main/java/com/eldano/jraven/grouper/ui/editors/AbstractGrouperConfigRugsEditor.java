package com.eldano.jraven.grouper.ui.editors;

/**
 * This class supports the definition of a RUGS-flavored Grouper Settings in the Grouper console window.<br>
 * . Add an Grouper -- RUGS.<br>
 * . Update an Grouper -- RUGS.<br>
 * . Delete an existing Grouper.<br>
 * <p>
 * 
 */
public abstract class AbstractGrouperConfigRugsEditor extends AbstractGrouperConfigEditor {}
