package com.pritador.project.ls;

/** The how-to-play screen: a plain screen in this version (see PlainScreen). */
public class HowToPlay extends PlainScreen {
}
