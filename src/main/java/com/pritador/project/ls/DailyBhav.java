package com.pritador.project.ls;

/** The daily bhav screen: a plain screen in this version (see PlainScreen). */
public class DailyBhav extends PlainScreen {
}
