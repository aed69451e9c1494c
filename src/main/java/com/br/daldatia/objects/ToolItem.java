package com.br.daldatia.objects;

/**
 * A card of the tools screen. backgroundImageRes is a drawable id and categoryColor a color
 * value.
 */
public class ToolItem {

    private int idTool;
    private String title;
    private String subtitle;
    private String category;
    private int categoryColor;
    private String actionText;
    private int backgroundImageRes;

    public int getIdTool() {
        return idTool;
    }

    public void setIdTool(int idTool) {
        this.idTool = idTool;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getCategoryColor() {
        return categoryColor;
    }

    public void setCategoryColor(int categoryColor) {
        this.categoryColor = categoryColor;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public int getBackgroundImageRes() {
        return backgroundImageRes;
    }

    public void setBackgroundImageRes(int backgroundImageRes) {
        this.backgroundImageRes = backgroundImageRes;
    }
}
