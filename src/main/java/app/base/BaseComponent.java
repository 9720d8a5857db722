/*
 * Declares a public subclass of Component that adds no fields, constructors or methods.
 */
package app.base;

import app.core.Component;

public class BaseComponent extends Component {}
