package com.pritador.project.ls.DataModel;

/**
 * One tutorial video: its heading and the link that is loaded.
 */
public class TutorialsModel {

    private String video_heading;
    private String video_link;

    public String getVideo_heading() {
        return video_heading;
    }

    public void setVideo_heading(String video_heading) {
        this.video_heading = video_heading;
    }

    public String getVideo_link() {
        return video_link;
    }

    public void setVideo_link(String video_link) {
        this.video_link = video_link;
    }
}
