/*
 * Holds one product record entirely as strings, including Floor, Area and DateBookRest, which are
 * stored as given and never parsed or checked. The constructor sets all thirteen fields at once,
 * and each getter and setter pair reads or replaces a single field, with no derived values or
 * shared state between them.
 */
package alo360.vn.housebooking.Model;

public class Products {
    /**
     * These fields have package access, so other classes in this package can change them directly
     * without going through the setters.
     */
    String Id, STT, Code, Project, ProjectId, BlockId, Subdivision, Floor, Position, Area, StatusId, Name, DateBookRest;

    /**
     * All thirteen parameters are String, so a swapped pair such as projectId and blockId still
     * compiles and silently lands in the wrong fields; keep this argument order matched in every
     * caller.
     */
    public Products(String id, String STT, String code, String project, String projectId, String blockId,
                    String subdivision, String floor, String position, String area,
                    String statusId, String name, String dateBookRest) {
        Id = id;
        // Only STT needs this. because its parameter has exactly the field's name; the other
        // parameters differ from their fields in case.
        this.STT = STT;
        Code = code;
        Project = project;
        ProjectId = projectId;
        BlockId = blockId;
        Subdivision = subdivision;
        Floor = floor;
        Position = position;
        Area = area;
        StatusId = statusId;
        Name = name;
        DateBookRest = dateBookRest;
    }

    public String getDateBookRest() {
        return DateBookRest;
    }

    public void setDateBookRest(String dateBookRest) {
        DateBookRest = dateBookRest;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getSTT() {
        return STT;
    }

    public void setSTT(String STT) {
        this.STT = STT;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getProject() {
        return Project;
    }

    public void setProject(String project) {
        Project = project;
    }

    public String getProjectId() {
        return ProjectId;
    }

    public void setProjectId(String projectId) {
        ProjectId = projectId;
    }

    public String getBlockId() {
        return BlockId;
    }

    public void setBlockId(String blockId) {
        BlockId = blockId;
    }

    public String getSubdivision() {
        return Subdivision;
    }

    public void setSubdivision(String subdivision) {
        Subdivision = subdivision;
    }

    public String getFloor() {
        return Floor;
    }

    public void setFloor(String floor) {
        Floor = floor;
    }

    public String getPosition() {
        return Position;
    }

    public void setPosition(String position) {
        Position = position;
    }

    public String getArea() {
        return Area;
    }

    public void setArea(String area) {
        Area = area;
    }

    public String getStatusId() {
        return StatusId;
    }

    public void setStatusId(String statusId) {
        StatusId = statusId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
