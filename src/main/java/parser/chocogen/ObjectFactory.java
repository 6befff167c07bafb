package parser.chocogen;

import choco.kernel.model.Model;

import parser.absconparseur.tools.InstanceParser;

/**
 * Interface for an abstract factory.
 *
 */
public abstract class ObjectFactory {

    /**
     * Useful references to the parser.
     */
    protected InstanceParser parser;

    /**
     * The model in which the variables and constraints will get posted to.
     */
    protected Model m;

    /**
     * The factory built for one parser.
     * @param model model to get the variables and constraints posted to.
     * @param parser the parser
     */
    protected ObjectFactory(Model model, InstanceParser parser) {
        this.parser = parser;
        this.m = model;
    }
}
